package com.pspdfkit.internal.specialMode.handler

import android.content.Context
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.ui.PdfFragment

/** The base of the fragment's special modes (creating, editing): what they work with, and where their edits are recorded. */
internal abstract class SpecialModeHandler(
    val context: Context,
    open val fragment: PdfFragment,
    protected val onEditRecordedListener: OnEditRecordedListener,
)
