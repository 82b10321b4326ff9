/*
 * Hosts a Compose document info screen as a tab of the outline pager, with its state and actions
 * held in a DocumentInfoViewModel scoped to the hosting activity. The composable renders the view
 * model's state flow and sends its click to the view model's edit-mode toggle. Listeners added
 * here go to the view model at once and are also kept in local collections, so setDocument can
 * register them again whenever a document is attached; a null document clears the view model's
 * state instead.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoViewModel
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoComposable
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener

class DocumentInfoListView(context: Context) : OutlinePagerBaseView<DocumentInfoItem>(context) {

    /**
     * Requires the context to be a ComponentActivity, or the cast throws; the lazy delegate
     * creates the model on first access, which happens in init.
     */
    internal val viewModel: DocumentInfoViewModel by (context as ComponentActivity).viewModels { DocumentInfoViewModel.Companion.Factory }

    /**
     * Local copies of registered listeners, kept so setDocument can pass them to the view model
     * again.
     */
    private val onDocumentInfoViewModeChangeListeners = ListenerCollection<OnDocumentInfoViewModeChangeListener>()
    private val onDocumentInfoViewSaveListeners = ListenerCollection<OnDocumentInfoViewSaveListener>()

    init {
        addView(
            createComposeView(context) {
                // collectAsState recomposes the screen each time the view model emits a new state.
                val state by viewModel.state.collectAsState()

                DocumentInfoComposable(
                    modifier = Modifier.fillMaxSize(),
                    state = state,
                    onClick = {
                        viewModel.onToggleEditModeFabPressed(context)
                    }
                )
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT),
        )
    }

    override fun getTabButtonId(): Int =
        R.id.pspdf__menu_pdf_outline_view_document_info

    override fun getTitle(): String =
        LocalizationUtils.getString(context, R.string.pspdf__document_info)

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        viewModel.applyTheme(themeConfiguration)
    }

    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        if (document != null) {
            // Every stored listener is registered again before the document is added.
            onDocumentInfoViewModeChangeListeners.forEach(viewModel::addOnDocumentInfoViewModeChangeListener)
            onDocumentInfoViewSaveListeners.forEach(viewModel::addOnDocumentInfoViewSaveListener)
            viewModel.addDocument(context, document)
        } else {
            // Clearing the state leaves the local listener collections untouched, so a later
            // document gets them back.
            viewModel.clearState()
        }
    }

    /**
     * Registers in both places so the listener works now and is restored on the next setDocument.
     */
    fun addOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        onDocumentInfoViewModeChangeListeners.add(listener)
        viewModel.addOnDocumentInfoViewModeChangeListener(listener)
    }

    /**
     * Removes from both places so a later setDocument cannot register the listener again.
     */
    fun removeOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        onDocumentInfoViewModeChangeListeners.remove(listener)
        viewModel.removeOnDocumentInfoViewModeChangeListener(listener)
    }

    fun addOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        onDocumentInfoViewSaveListeners.add(listener)
        viewModel.addOnDocumentInfoViewSaveListener(listener)
    }

    fun removeOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        onDocumentInfoViewSaveListeners.remove(listener)
        viewModel.removeOnDocumentInfoViewSaveListener(listener)
    }
}
