package com.pspdfkit.internal.contentediting.command

import androidx.annotation.ColorInt

/** The colour a text block's selection is drawn in when the block is rendered. */
internal class SelectionColor(@ColorInt val color: Int)
