/*
 * Holds the document info screen's state in a StateFlow and turns user actions into metadata edits
 * and a save of the document. addDocument must come first: it keeps the document and fills the
 * state with its groups, and without it no metadata is changed. Pressing the edit button either
 * enters editing mode, or on exit writes every item back to the document's metadata and page
 * binding and saves on viewModelScope. In both directions the view mode listeners are asked first,
 * and any of them can cancel the toggle.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class DocumentInfoViewModel : ViewModel() {

    private var pdfDocument: InternalPdfDocument? = null
    private val mutableState = MutableStateFlow(DocumentInfoState())
    val state: StateFlow<DocumentInfoState> = mutableState.asStateFlow()

    private val viewModeListeners =
        ListenerCollection<OnDocumentInfoViewModeChangeListener>()

    private val saveStateListeners =
        ListenerCollection<OnDocumentInfoViewSaveListener>()

    /**
     * Replaces isReadOnly and list but keeps isInEditingMode, savedFailed and the theme from the
     * current state.
     */
    fun addDocument(context: Context, pdfDocument: InternalPdfDocument) {
        this.pdfDocument = pdfDocument
        mutableState.update {
            it.copy(
                isReadOnly = pdfDocument.isReadOnly,
                list = provideItems(context, pdfDocument)
            )
        }
    }

    /**
     * Resets only the state; the stored document and the registered listeners stay in place.
     */
    fun clearState() {
        mutableState.value = DocumentInfoState()
    }

    fun addOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.add(listener)
    }

    fun removeOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.remove(listener)
    }

    fun addOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveStateListeners.add(listener)
    }

    fun removeOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveStateListeners.remove(listener)
    }

    fun onToggleEditModeFabPressed(context: Context) {
        // On exit, a listener returning true stops the loop and leaves editing mode on, with
        // nothing applied or saved.
        if (state.value.isInEditingMode) {
            // Notify all listeners that we're exiting editing mode. If any of them
            // stopped the event from propagation, we're done here.
            for (listener in viewModeListeners) {
                if (listener.onDocumentInfoViewEditingModeExit()) {
                    return
                }
            }
            // Collect the changes made by user in editing mode and apply them to the PDF document
            for (group in state.value.list) {
                group.items.forEach { item ->
                    applyItemChanges(context, item)
                }
            }
            // Editing mode is switched off only inside saveChanges, so it stays on until the
            // read-only check runs or the save coroutine finishes.
            saveChanges()
        } else {
            // Notify all listeners that we're entering editing mode. If any of them
            // stopped the event from propagation, we're done here.
            for (listener in viewModeListeners) {
                if (listener.onDocumentInfoViewEditingModeEnter()) {
                    return
                }
            }
            // Entering editing mode also clears any earlier save failure.
            mutableState.update { it.copy(isInEditingMode = true, savedFailed = false) }
        }
    }

    private fun saveChanges() {
        // Read-only documents are not saved; instead editing mode ends and savedFailed is set.
        if (state.value.isReadOnly) {
            mutableState.update { it.copy(isInEditingMode = false, savedFailed = true) }
            Log.w("PSPDFKit.PdfActivity", "Trying to save readonly document from DocumentInfo screen.")
            return
        }
        val pdfDocument = pdfDocument ?: return
        viewModelScope.launch(coroutineExceptionHandler) {
            // An exception thrown here skips the rest of the block and goes to
            // coroutineExceptionHandler, so save listeners are not called in that case.
            val saveSuccessful = pdfDocument.saveIfModified()
            // Listeners are told even when saveIfModified returned false; savedFailed below
            // carries that result.
            if (saveStateListeners.isNotEmpty()) {
                for (listener in saveStateListeners) {
                    listener.onDocumentInfoChangesSaved(pdfDocument)
                }
            }
            mutableState.update { it.copy(isInEditingMode = false, savedFailed = !saveSuccessful) }
        }
    }

    private fun applyItemChanges(context: Context, item: DocumentInfoItem) {
        // Without a document there is no metadata to change, so the item is ignored.
        val pdfMetadata = pdfDocument?.pdfMetadata ?: return
        when (item.type) {
            DocumentInfoItem.Type.TITLE -> pdfMetadata.title = item.getLabelValue(context)
            DocumentInfoItem.Type.AUTHOR -> pdfMetadata.author = item.getLabelValue(context)
            DocumentInfoItem.Type.SUBJECT -> pdfMetadata.subject = item.getLabelValue(context)
            // Splits on a comma followed by one whitespace character, then drops trailing empty
            // strings: "a, b, " becomes [a, b], while "a,b" stays the single keyword "a,b".
            DocumentInfoItem.Type.KEYWORDS -> pdfMetadata.keywords =
                item.getLabelValue(context).split(",\\s".toRegex()).dropLastWhile { it.isEmpty() }

            DocumentInfoItem.Type.PAGE_BINDING -> {
                // PAGE_BINDING items must be PageBindingDocumentInfoItem; the cast throws
                // otherwise.
                item as PageBindingDocumentInfoItem
                // UNKNOWN is never written, so in that case the document keeps its current
                // binding.
                if (item.currentPageBinding != PageBinding.UNKNOWN) {
                    pdfDocument?.pageBinding = item.currentPageBinding
                }
            }

            else -> {}
        }
    }

    /**
     * Setting a theme also resets the save failure flag.
     */
    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        mutableState.update {
            it.copy(themeConfiguration = themeConfiguration, savedFailed = false)
        }
    }

    /**
     * Initialised with the other properties when the object is built, so it is set before
     * saveChanges can launch. Any failure ends editing mode and sets savedFailed.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, e ->
            Log.w("PSPDFKit.PdfActivity", "Couldn't save document.", e)
            mutableState.update { it.copy(isInEditingMode = false, savedFailed = true) }
        }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return DocumentInfoViewModel() as T
            }
        }
    }
}
