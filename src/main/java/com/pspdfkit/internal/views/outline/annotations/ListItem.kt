/*
 * Each row type overrides what it shows and what it allows: annotation and form rows take title,
 * info and icon from their annotation or form element, the page header only a title, and the
 * footer nothing. The rights build on each other: canBeReordered requires canBeEdited, and
 * canBeDragged requires canBeReordered plus at least two annotation rows on the page. Header and
 * footer ids are all negative and differ from each other.
 */
package com.pspdfkit.internal.views.outline.annotations

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateFormat
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.ViewUtils

/** A row of the annotation list: an annotation, a form element, the header of a page or the footer with the count. */
internal sealed class ListItem {

    /** The page the row belongs to; -1 for the footer. */
    abstract val pageIndex: Int

    /** The annotation of the row, or null for headers and the footer. */
    open val annotation: Annotation? = null

    open fun getTitle(context: Context): String? = null

    open fun getInfo(context: Context): String? = null

    open fun getIconDrawable(context: Context, @ColorInt color: Int): Drawable? = null

    /** Whether the row may be deleted (annotations) or reset (form elements) with the given configuration. */
    open fun canBeEdited(configuration: PdfConfiguration): Boolean = false

    /** Whether the row may be moved to change its annotation's z-index. */
    open fun canBeReordered(configuration: PdfConfiguration): Boolean = false

    /** Whether the row may be dragged: it can be reordered and it shares its page with other annotation rows. */
    fun canBeDragged(configuration: PdfConfiguration, annotationItemsOnPage: Int): Boolean =
        canBeReordered(configuration) && annotationItemsOnPage > 1

    /** A stable id: the annotation's object number for annotation rows, negative numbers for headers and the footer. */
    abstract fun getItemId(): Long

    /** Creator and modification date of the annotation, for the row's second line. */
    protected fun getAnnotationInfo(context: Context, annotation: Annotation): String? {
        // A null modification date gives no date part; otherwise the locale's date format and time
        // format are joined by a space.
        val date = annotation.modifiedDate?.let { DateFormat.getDateFormat(context).format(it) + " " + DateFormat.getTimeFormat(context).format(it) }
        // A null or empty creator is left out; with neither part the result is null rather than an
        // empty string, and with both it reads creator, comma, date.
        return listOfNotNull(annotation.creator?.takeIf { it.isNotEmpty() }, date).joinToString(", ").ifEmpty { null }
    }

    class AnnotationListItem(override val annotation: Annotation, private val reorderingEnabled: Boolean) : ListItem() {
        override val pageIndex: Int
            get() = annotation.pageIndex

        override fun getTitle(context: Context): String = PresentationUtils.getLocalizedDescriptionForAnnotation(context, annotation)

        override fun getInfo(context: Context): String? = getAnnotationInfo(context, annotation)

        override fun getIconDrawable(context: Context, color: Int): Drawable? =
            PresentationUtils.getAnnotationTypeIcon(annotation)?.let { ViewUtils.getDrawable(context, it, color) }

        override fun canBeEdited(configuration: PdfConfiguration): Boolean =
            PresentationUtils.isAnnotationEditable(annotation) && Modules.getFeatures().canEditAnnotation(configuration, annotation)

        /**
         * Reordering needs both the flag given at construction and the right to edit the
         * annotation.
         */
        override fun canBeReordered(configuration: PdfConfiguration): Boolean = reorderingEnabled && canBeEdited(configuration)

        override fun getItemId(): Long = annotation.objectNumber.toLong()
    }

    class FormListItem(
        override val annotation: Annotation,
        val formElement: FormElement,
        private val reorderingEnabled: Boolean
    ) : ListItem() {
        override val pageIndex: Int
            get() = annotation.pageIndex

        override fun getTitle(context: Context): String = formElement.name

        override fun getInfo(context: Context): String? = getAnnotationInfo(context, annotation)

        override fun getIconDrawable(context: Context, color: Int): Drawable? =
            ViewUtils.getDrawable(context, R.drawable.pspdf__ic_widget, color)

        override fun canBeEdited(configuration: PdfConfiguration): Boolean =
            PresentationUtils.isFormElementFillable(formElement) && Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration)

        /**
         * Unlike an annotation row, a form row needs both the forms right and the right to edit
         * its widget annotation before it can be reordered.
         */
        override fun canBeReordered(configuration: PdfConfiguration): Boolean =
            reorderingEnabled && canBeEdited(configuration) && Modules.getFeatures().canEditAnnotation(configuration, annotation)

        override fun getItemId(): Long = annotation.objectNumber.toLong()
    }

    class PageHeaderListItem(override val pageIndex: Int) : ListItem() {
        /**
         * The title uses a one-based page number: pageIndex 0 shows page 1.
         */
        override fun getTitle(context: Context): String =
            LocalizationUtils.getString(context, R.string.pspdf__annotation_list_page, null, pageIndex + 1)

        /**
         * Page 0 gets -2 and page 4 gets -6, so header ids never meet the footer's -1 or each
         * other.
         */
        override fun getItemId(): Long = -2L - pageIndex
    }

    class FooterListItem : ListItem() {
        override val pageIndex: Int = -1

        override fun getItemId(): Long = -1L
    }
}
