/*
 * Edit records for content editing, each naming a page and a text block by id, with the state
 * before and after. Because the interface is sealed, every kind is declared in this module and
 * package. The native change edit is not a data class, so it is equal only to itself.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.undo.Edit
import java.util.UUID

/** An edit of the text block [textBlockId] on the page [pageIndex] in content editing. */
internal sealed interface ContentEditingEdit : Edit {
    /**
     * Together with textBlockId, this lets an executor find the page's view and the block in its
     * content-editing mode.
     */
    val pageIndex: Int
    val textBlockId: UUID
}

/** The engine changed the content of the text block [textBlockId] on the page from [undoData] to [redoData]. */
internal class ContentEditingNativeChangeEdit(
    override val pageIndex: Int,
    override val textBlockId: UUID,
    val undoData: UndoData,
    val redoData: UndoData,
    val externalControlState: ExternalControlState,
) : ContentEditingEdit

/** The alignment of the text block [textBlockId] changed from [previousState] to [targetState]. */
internal data class ContentEditingTextBlockAlignmentEdit(
    override val pageIndex: Int,
    override val textBlockId: UUID,
    val previousState: Alignment,
    val targetState: Alignment,
) : ContentEditingEdit

/** The line spacing factor of the text block [textBlockId] changed from [previousState] to [targetState]. */
internal data class ContentEditingTextBlockLineSpacingEdit(
    override val pageIndex: Int,
    override val textBlockId: UUID,
    val previousState: Float?,
    val targetState: Float?,
) : ContentEditingEdit
