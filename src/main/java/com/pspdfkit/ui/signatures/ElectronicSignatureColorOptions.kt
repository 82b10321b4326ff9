/*
 * Keeps three colour resource ids and turns one into a packed ARGB colour only when it is asked
 * for, resolving it against the context passed in.
 */
package com.pspdfkit.ui.signatures

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** The three ink colours offered when drawing an electronic signature, as colour resources. */
class ElectronicSignatureColorOptions(
    @ColorRes private val option1: Int,
    @ColorRes private val option2: Int,
    @ColorRes private val option3: Int,
) {
    /**
     * The resource is looked up on every call, so contexts with different configurations can give
     * different colours for the same option.
     */
    @ColorInt
    fun option1(context: Context): Int = ContextCompat.getColor(context, option1)

    @ColorInt
    fun option2(context: Context): Int = ContextCompat.getColor(context, option2)

    @ColorInt
    fun option3(context: Context): Int = ContextCompat.getColor(context, option3)
}
