/*
 * Fills a newly created text block with content and then records an undo step for the change. With
 * a content reference it inserts that referenced content, falling back to the plain text if the
 * insertion throws. Without a reference it inserts the text directly, and empty text is skipped
 * either way.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.undo.contentediting.undoData

internal class AddNewTextBlockWithContentToPageCallback(
    private val contentRef: ContentRef?,
    private val text: String,
    private val handler: ContentEditingModeHandler,
) : (TextBlock) -> Unit {
    override fun invoke(textBlock: TextBlock) {
        // Read before any insertion so the undo step holds the block's state from before the
        // content went in.
        val undoData = textBlock.undoData
        contentRef?.let {
            try {
                handler.handler
                    .insertContentRef(
                        textBlock = textBlock,
                        index = null,
                        uuid = contentRef.textBlockId,
                        position = contentRef.version,
                        range = contentRef.range,
                    )
            } catch (_: PSPDFKitException) {
                // Fall back to inserting the plain text if the referenced content can't be inserted.
                if (text.isNotEmpty()) {
                    handler.handler.insertText(textBlock, text)
                }
            }
        } ?: run {
            if (text.isNotEmpty()) {
                handler.handler.insertText(textBlock, text)
            }
        }
        // Recorded on every path, even when no content or text was inserted.
        handler.recordNativeChangeUndoRedoForTextBlock(
            textBlock = textBlock,
            undoData = undoData,
        )
    }
}
