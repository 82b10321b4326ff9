package com.pspdfkit.datastructures

import android.graphics.RectF

/** Text selected on a page: the boxes of its words, in PDF points. */
data class TextSelection(val pageIndex: Int, val textRects: List<RectF>)
