package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.undo.Edit
import java.util.UUID

/** The engine changed the content of the text block [textBlockId] on the page from [undoData] to [redoData]. */
internal class ContentEditingNativeChangeEdit(
    val pageIndex: Int,
    val textBlockId: UUID,
    val undoData: UndoData,
    val redoData: UndoData,
    val externalControlState: ExternalControlState,
) : Edit

/** The alignment of the text block [textBlockId] changed from [previousState] to [targetState]. */
internal data class ContentEditingTextBlockAlignmentEdit(
    val pageIndex: Int,
    val textBlockId: UUID,
    val previousState: Alignment,
    val targetState: Alignment,
) : Edit

/** The line spacing factor of the text block [textBlockId] changed from [previousState] to [targetState]. */
internal data class ContentEditingTextBlockLineSpacingEdit(
    val pageIndex: Int,
    val textBlockId: UUID,
    val previousState: Float?,
    val targetState: Float?,
) : Edit
