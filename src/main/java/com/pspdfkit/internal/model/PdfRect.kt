package com.pspdfkit.internal.model

/** A rectangle in PDF coordinates, where [top] is above [bottom]. */
data class PdfRect(val left: Float, val top: Float, val right: Float, val bottom: Float)
