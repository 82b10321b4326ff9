package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo

/** A text block's content and layout at one moment, the state an undo or redo returns it to. */
internal class UndoData(val updateInfo: UpdateInfo)

/** The text block as it is now, for an undo step. */
internal val TextBlock.undoData: UndoData
    get() = UndoData(updateInfo)
