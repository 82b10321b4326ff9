/*
 * Defines a closed set of three built-in fonts, each pairing a font name with the drawable
 * resource for its icon. It also resolves a name to one of them by case-insensitive comparison,
 * returning null for any other name.
 */
package com.pspdfkit.internal.fonts

import androidx.annotation.DrawableRes
import androidx.annotation.Nullable
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

sealed class InternalFont(name: String, @param:DrawableRes val fontDrawable: Int) : Font(name) {
    object Helvetica : InternalFont("Helvetica", R.drawable.pspdf__ic_font_helvetica)
    object Courier : InternalFont("Courier", R.drawable.pspdf__ic_font_courier)
    object Times : InternalFont("Times", R.drawable.pspdf__ic_font_times)

    fun matches(name: String): Boolean = name.equals(this.name, ignoreCase = true)

    companion object {
        @Nullable
        fun getByName(fontName: String): InternalFont? {
            // Checks run in the order Helvetica, Courier, Times, so "courier" and "COURIER" both
            // resolve to Courier.
            return when {
                Helvetica.matches(fontName) -> Helvetica
                Courier.matches(fontName) -> Courier
                Times.matches(fontName) -> Times
                else -> null
            }
        }
    }
}
