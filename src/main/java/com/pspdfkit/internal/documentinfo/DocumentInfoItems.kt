/*
 * Builds the three document info groups shown to the user: content (title, author, subject, page
 * binding, keywords), changes (creation and modification dates, creator, producer) and size (page
 * count, file size). Each item gets a type, a localized label and a display string. Missing
 * metadata turns into an empty string, either through `Objects.toString` with an empty default or
 * through `getDateString`. The final flag on each item is true for the content text items and
 * false for every changes and size item.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import android.text.format.Formatter
import androidx.core.os.ConfigurationCompat
import com.pspdfkit.R
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.CoreFileUtils
import java.util.Objects
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Get the date format with a long date and short time style
 */
private fun getDateFormat(locale: Locale): DateFormat {
    // The date part uses the long style and the time part the short style, both formatted for the
    // given locale.
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale)
}

/**
 * Returns a formatted String containing the given date for the configuration's primary locale in a long date and
 * short time style
 */
private fun getDateString(context: Context, date: Date?): String {
    // A null date gives an empty string, so the item shows no value instead of failing.
    date ?: return ""
    // Only the first locale of the current configuration is used. If none is found, the format
    // stays null and the result is an empty string.
    val primaryLocale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
    val format = if (primaryLocale != null) getDateFormat(primaryLocale) else null
    return format?.format(date) ?: ""
}

internal fun provideItems(context: Context, pdfDocument: InternalPdfDocument): List<DocumentInfoGroup> {

    // List of content tags.
    val contentItems = buildList {
        // A null title, author or subject becomes an empty string because of the
        // `Objects.toString` default.
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.TITLE,
                context.getString(R.string.pspdf__document_info_title),
                Objects.toString(pdfDocument.pdfMetadata.title, ""), true
            )
        )
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.AUTHOR,
                context.getString(R.string.pspdf__document_info_author),
                Objects.toString(pdfDocument.pdfMetadata.author, ""), true
            )
        )
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.SUBJECT,
                context.getString(R.string.pspdf__document_info_subject),
                Objects.toString(pdfDocument.pdfMetadata.subject, ""),
                true
            )
        )
        // The page binding item formats its own value from the document's binding.
        add(PageBindingDocumentInfoItem(context, pdfDocument.pageBinding))

        // KeyWords are stored as a list internally, merge them for display to the user.
        val keywordsBuilder = StringBuilder()
        // A null keyword list is treated as empty, which yields an empty display string.
        val keywords =
            pdfDocument.pdfMetadata.keywords ?: emptyList()
        // The keywords are joined with ", " and no separator after the last one. For example,
        // ["a", "b", "c"] gives indices 0..2, so a separator follows index 0 and 1 only, producing
        // "a, b, c".
        keywords.indices.forEach { index: Int ->
            keywordsBuilder.append(keywords[index])
            if (index < keywords.size - 1) {
                keywordsBuilder.append(", ")
            }
        }
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.KEYWORDS,
                context.getString(R.string.pspdf__document_info_keywords), keywordsBuilder.toString(),
                true
            )
        )
    }

    val contentGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.CONTENT, context.getString(
            R.string.pspdf__document_info_content
        ), R.drawable.pspdf__ic_outline, contentItems
    )

    // List of changes.
    val changesItems = buildList {
        // The dates go through `getDateString`, so each is localized and is empty when the
        // metadata has no date.
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.CREATION_DATE,
                context.getString(R.string.pspdf__document_info_creation_date),
                getDateString(context, pdfDocument.pdfMetadata.creationDate), false
            )
        )
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.MODIFICATION_DATE,
                context.getString(R.string.pspdf__document_info_mod_date),
                getDateString(context, pdfDocument.pdfMetadata.modificationDate),
                false
            )
        )
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.CREATOR,
                context.getString(R.string.pspdf__document_info_content_creator),
                Objects.toString(pdfDocument.pdfMetadata.creator, ""), false
            )
        )
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.PRODUCER,
                context.getString(R.string.pspdf__document_info_producer),
                Objects.toString(pdfDocument.pdfMetadata.producer, ""), false
            )
        )
    }

    val changesGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.CHANGES, context.getString(R.string.pspdf__document_info_changes),
        R.drawable.pspdf__ic_info, changesItems
    )

    // Document size.
    val sizeItems = buildList {
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.NUMBER_OF_PAGES,
                context.getString(R.string.pspdf__document_info_number_pf_pages),
                Objects.toString(pdfDocument.pageCount, ""), false
            )
        )

        // The byte count is read from the document source. `Formatter.formatFileSize` then turns
        // it into a short localized string with a size unit.
        val sizeInBytes = CoreFileUtils.getFileSize(pdfDocument.documentSource)
        add(
            DocumentInfoItem(
                DocumentInfoItem.Type.FILE_SIZE, context.getString(R.string.pspdf__document_info_file_size),
                Objects.toString(Formatter.formatFileSize(context, sizeInBytes), ""), false
            )
        )
    }

    val sizeGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.SIZE, context.getString(R.string.pspdf__size), R.drawable.pspdf__ic_size,
        sizeItems
    )

    // The groups are always returned in the same order: content, changes, size.
    return buildList {
        add(contentGroup)
        add(changesGroup)
        add(sizeGroup)
    }
}
