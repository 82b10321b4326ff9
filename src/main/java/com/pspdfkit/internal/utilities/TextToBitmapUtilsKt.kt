/*
 * Renders one line of text into a bitmap sized to fit it.
 */
@file:JvmName("TextToBitmapUtilsKt")

package com.pspdfkit.internal.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

internal fun textAsBitmap(text: String, textSize: Float, textColor: Int, font: Typeface, alpha: Float): Bitmap {
    require(alpha in 0.0..1.0) { "TextToBitmapUtils: Text alpha must be between 0 and 1." }
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        setTextSize(textSize)
        color = textColor
        setTypeface(font)
        // An alpha of 0.5 gives a paint alpha of 127, since 127.5 is truncated.
        setAlpha((255 * alpha).toInt())
    }
    val descent: Float = paint.descent()
    val ascent: Float = paint.ascent()
    val width = (paint.measureText(text) + 0.5f) // round
    // Adding 0.5 before toInt rounds to the nearest pixel; ascent is negative, so -ascent +
    // descent is the full line height.
    val height = (-ascent + descent + 0.5f)
    val image = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
    // Drawing at baseline -ascent puts the tallest glyphs at the top edge.
    Canvas(image).drawText(text, 0f, -ascent, paint)
    return image
}
