/*
 * Passes every content-editor call to the wrapped editor and ties saving to the mode. Construction
 * registers a hook that saves the edits before each document save, and finishing removes the hook
 * and saves once more. New text blocks go through the page's own content-editing handler when
 * there is one.
 */
package com.pspdfkit.internal.specialMode.handler

import com.pspdfkit.internal.contentediting.ContentEditor
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.inspector.contentediting.ContentEditingStylingBar
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.ContentEditingController

/**
 * The special mode in which the text of the pages is edited: the pages' content-editing handlers send
 * their commands through this handler's content editor of the document.
 */
internal class ContentEditingSpecialModeHandler(
    private val contentEditor: ContentEditor,
    override val fragment: PdfFragment,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(fragment.requireContext(), fragment, onEditRecordedListener), ContentEditor by contentEditor, ContentEditingController {

    /** Where the pages' content edits are recorded for undo. */
    val editRecordedListener: OnEditRecordedListener
        get() = onEditRecordedListener

    /** The styling bar of the block being edited. */
    val stylingBar by lazy { ContentEditingStylingBar(this) }

    /** While the mode is on, saving the document first writes the edits into it. */
    private val saveEdits = Runnable { contentEditor.saveToDocument() }

    /**
     * Registered at construction, so a save while the mode lives writes the edits first; with no
     * document loaded yet, nothing is registered.
     */
    init {
        fragment.internalDocument?.beforeSaving?.add(saveEdits)
    }

    /** The mode ends: the edits are written into the document. */
    fun finishContentEditing() {
        // Removed before the final run, so later document saves no longer write the edits. The run
        // itself happens even without a document.
        fragment.internalDocument?.beforeSaving?.remove(saveEdits)
        saveEdits.run()
    }

    /** Creates an empty text block on the page and opens it in the page's inline editor. */
    override fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock {
        val pageMode = fragment.internal.viewCoordinator.documentView?.getChildWithPageIndex(pageIndex)?.specialModeView?.currentMode
        // Falls back to the content editor when the page isn't in view, is in another mode, or
        // addTextBlock gives null.
        return (pageMode as? ContentEditingModeHandler)?.addTextBlock(null, "") ?: contentEditor.createTextBlockAndStartEditing(pageIndex)
    }
}
