/*
 * Builds one executor per kind of content edit. Each executor holds a lambda that runs on the
 * content-editing handler and picks the before or after state by the undo flag. An executor finds
 * the handler and the text block in the page view's mode, applies the lambda, then tells the mode
 * the block was restored.
 */
package com.pspdfkit.internal.undo.contentediting

import android.graphics.Color
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.internal.undo.UndoExecutor
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.undo.exceptions.RedoEditFailedException
import com.pspdfkit.undo.exceptions.UndoEditFailedException

/** The executors that undo and redo the content edits of the fragment's content-editing mode. */
fun contentEditingUndoExecutors(fragment: PdfFragment): List<UndoExecutor<*>> = listOf(
    ContentEditingEditExecutor(fragment, ContentEditingNativeChangeEdit::class.java) { textBlock, edit, undo ->
        textBlock.setNewUpdateInfo((if (undo) edit.undoData else edit.redoData).updateInfo, null)
        // The same update-info setter serves both directions; only the stored data differs.
        restore(textBlock, Color.WHITE, edit.externalControlState)
    },
    ContentEditingEditExecutor(fragment, ContentEditingTextBlockAlignmentEdit::class.java) { textBlock, edit, undo ->
        setAlignment(textBlock, if (undo) edit.previousState else edit.targetState)
    },
    ContentEditingEditExecutor(fragment, ContentEditingTextBlockLineSpacingEdit::class.java) { textBlock, edit, undo ->
        setLineSpacingFactor(textBlock, if (undo) edit.previousState else edit.targetState)
    },
)

/**
 * Puts the edit's text block back through the content editor of the content-editing mode, which must be on with
 * the block's page in view, and redraws the block.
 */
private class ContentEditingEditExecutor<T : ContentEditingEdit>(
    private val fragment: PdfFragment,
    editClass: Class<T>,
    private val apply: ContentEditingSpecialModeHandler.(TextBlock, T, Boolean) -> Unit,
) : BaseUndoExecutor<T>(editClass) {
    // Undo passes true, so the lambda takes the earlier state, for example the previousState of an
    // alignment edit.
    override fun performUndo(edit: T) = perform(edit, true)

    override fun performRedo(edit: T) = perform(edit, false)

    private fun perform(edit: T, undo: Boolean) {
        // The lookup goes from the document view to the page's child view to its current special
        // mode; a page without a view, or a mode other than content editing, yields null.
        val documentView = fragment.internal.viewCoordinator.documentView
        val handler = documentView?.contentEditingHandler
        val mode = documentView?.getChildWithPageIndex(edit.pageIndex)?.specialModeView?.currentMode as? ContentEditingModeHandler
        val textBlock = mode?.textBlocks?.get(edit.textBlockId)
        // Both missing cases fail the same way, with the exception for the direction.
        if (handler == null || textBlock == null) {
            val message = "The text block ${edit.textBlockId} is not in content editing on page ${edit.pageIndex}."
            throw if (undo) UndoEditFailedException(message) else RedoEditFailedException(message)
        }
        handler.apply(textBlock, edit, undo)
        // Runs only after the lambda has changed the block.
        mode.onTextBlockRestored(textBlock)
    }
}
