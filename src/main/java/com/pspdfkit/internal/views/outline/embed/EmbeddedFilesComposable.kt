/*
 * Renders a Compose list of a document's embedded files, or a centered empty message when there
 * are none, inside a padded box tinted with the theme background. Each row shows the file name and
 * a size label and reports taps through the caller's callback. The state must carry a theme
 * configuration or nothing is drawn.
 */
package com.pspdfkit.internal.views.outline.embed

import android.content.Context
import android.text.format.Formatter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle

import com.pspdfkit.R
import com.pspdfkit.document.files.EmbeddedFile

/**
 * Reads the file list and theme from the state on each composition, so list changes appear when
 * the state recomposes this function.
 */
@Composable
internal fun EmbeddedFilesComposable(
    state: EmbeddedFilesState,
    onFileClick: (EmbeddedFile) -> Unit,
    modifier: Modifier
) {
    val context = LocalContext.current
    val embeddedFiles = state.embeddedFiles
    // A null theme configuration returns before any layout is emitted, so the caller gets an empty
    // slot rather than unthemed content.
    val themeConfiguration = state.themeConfiguration ?: return
    Box(
        modifier = modifier
            .padding(
                start = dimensionResource(id = R.dimen.pspdf__embedded_padding),
                end = dimensionResource(id = R.dimen.pspdf__embedded_padding)
            )
            .background(color = Color(themeConfiguration.backgroundColor)),
        content = {
            if (embeddedFiles.isNullOrEmpty()) {
                // A null list and an empty list both end up here, showing the localized empty
                // message centered in the box.
                Text(
                    text = context.getString(R.string.pspdf__embedded_files_empty),
                    modifier = Modifier.align(Alignment.Center)
                )
            } else {
                // Each row's size label is the localized size word, a colon, then the formatted
                // size, and tapping anywhere across the full-width row passes that file to
                // onFileClick.
                LazyColumn(
                    content = {
                        items(embeddedFiles) { embeddedFile ->
                            EmbeddedFileItem(
                                name = embeddedFile.fileName,
                                size = "${context.getString(R.string.pspdf__size)}: ${context.getHumanReadableFileSize(embeddedFile.fileSize)}",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onFileClick(embeddedFile) }
                            )
                            // Emitted after every row, including the last, so the list ends with a
                            // divider.
                            Divider()
                        }
                    }
                )
            }
        }
    )
}

@Composable
public fun EmbeddedFileItem(
    name: String,
    size: String,
    modifier: Modifier
) {
    Box(modifier = modifier) {
        Column(
            modifier = Modifier.padding(
                top = dimensionResource(id = R.dimen.pspdf__embedded_item_padding),
                bottom = dimensionResource(id = R.dimen.pspdf__embedded_item_padding)
            )
        ) {
            Text(
                text = name,
                style = TextStyle(color = Color.Black)
            )
            // Same black as the name at 40% alpha, which sets the size line apart from the name
            // above it.
            Text(
                text = size,
                style = TextStyle(color = Color.Black.copy(alpha = 0.4f))
            )
        }
    }
}

// A size of -1 means the size is not known.
private fun Context.getHumanReadableFileSize(fileSize: Long): String {
    // The check runs on the Int conversion of the size, and a match returns the unknown-value
    // string instead of a formatted size.
    if (fileSize.toInt() == -1) {
        return getString(R.string.pspdf__page_binding_unknown)
    }
    // Uses the platform's short, locale-aware size format.
    return Formatter.formatShortFileSize(this, fileSize)
}
