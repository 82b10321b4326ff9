package com.pspdfkit.internal.contentediting.command

import androidx.annotation.ColorInt

/** The colour a text block's cursor is drawn in when the block is rendered. */
internal class CursorColor(@ColorInt val color: Int)
