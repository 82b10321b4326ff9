package com.pspdfkit.internal.contentediting.models

/** The style of a whole text block, as the styling bar sets it: its alignment and line spacing. */
internal class TextBlockStyleInfo(val alignment: Alignment, val lineSpacingFactor: Float?)
