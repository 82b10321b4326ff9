/*
 * Shows a document's embedded files as one page of the outline pager, drawn by a Compose view that
 * follows the view model's state flow. setDocument asks the view model to load the files, and
 * applyTheme puts the theme into the same state. Both changes reach the composable by
 * recomposition, not by direct calls. Taps on a file go back out through the listener given to the
 * constructor.
 */
package com.pspdfkit.internal.views.outline.embed

import android.annotation.SuppressLint
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.views.outline.OutlinePagerBaseView

/**
 * Embedded files list view
 */
@Suppress("ViewConstructor")
@SuppressLint("ViewConstructor")
internal class EmbeddedFilesListView(
    context: Context,
    private val onItemTappedListener: OutlinePagerBaseView.OnItemTappedListener<EmbeddedFile>
) : OutlinePagerBaseView<EmbeddedFile>(context) {
    override fun getTabButtonId(): Int =
        R.id.pspdf__menu_pdf_outline_embedded_documents
    override fun getTitle(): String =
        LocalizationUtils.getString(context, R.string.pspdf__embedded)

    // The hosting context is expected to be a ComponentActivity that owns the view model.
    private val viewModel: EmbeddedFilesViewModel by (context as ComponentActivity).viewModels {
        // The view model is resolved lazily on first use and scoped to the activity, so every
        // instance of this view in one activity shares its state.
        EmbeddedFilesViewModel.Factory
    }

    init {
        addView(
            createComposeView(context).apply {
                setContent {
                    // Collecting the flow as Compose state makes every state update, whether files
                    // or theme, recompose the list.
                    val embeddedFilesState by viewModel.state.collectAsState()
                    EmbeddedFilesComposable(
                        state = embeddedFilesState,
                        onFileClick = {
                            onItemTappedListener.onItemTapped(this@EmbeddedFilesListView, it)
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        )
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        viewModel.applyTheme(themeConfiguration)
    }

    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // A null document gives a null provider, which sets the file list to null; passing true
        // also asks for files attached through file annotations.
        viewModel.getEmbeddedFiles(document?.embeddedFilesProvider, true)
    }
}
