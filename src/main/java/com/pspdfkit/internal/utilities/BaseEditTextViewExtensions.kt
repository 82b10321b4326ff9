/*
 * Maps each vertical text alignment value to the Android Gravity constant that places text at the
 * top, centre or bottom.
 */
@file:JvmName("BaseEditTextViewExtensions")

package com.pspdfkit.internal.utilities

import android.view.Gravity

import com.pspdfkit.annotations.VerticalTextAlignment

internal fun convertTextVerticalAlignmentToGravity(verticalTextAlignment: VerticalTextAlignment): Int = when (verticalTextAlignment) {
    VerticalTextAlignment.TOP -> Gravity.TOP
    VerticalTextAlignment.CENTER -> Gravity.CENTER_VERTICAL
    VerticalTextAlignment.BOTTOM -> Gravity.BOTTOM
}
