/*
 * Replaces line breaks with spaces, formats colour ints as hex text, and turns empty strings into
 * null. In the break pattern, \r\n comes before a lone \r or \n, so a Windows line break becomes a
 * single space. nullIfEmpty leaves a string of blanks as it is.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Color
import java.util.Locale

/** String helpers. */
object StringUtils {

    /** The text with each line break replaced by a space. */
    @JvmStatic
    fun removeLineBreaks(text: String): String = text.replace(Regex("\r\n|\r|\n"), " ")

    /** The colour in hex digits, "RRGGBB" or "AARRGGBB", with a leading "#" if asked for. */
    @JvmStatic
    fun colorToHexColor(color: Int, includeAlpha: Boolean, includeHash: Boolean): String {
        val digits = if (includeAlpha) {
            // All eight digits include alpha: opaque red 0xFFFF0000 gives FFFF0000, and a negative
            // int prints as its unsigned bits.
            String.format(Locale.US, "%08X", color)
        } else {
            // Without alpha the channels are formatted one at a time, so the same red gives
            // FF0000.
            String.format(Locale.US, "%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color))
        }
        return if (includeHash) "#$digits" else digits
    }
}

/** Null for a null or empty string, else the string. */
internal fun String?.nullIfEmpty(): String? = if (isNullOrEmpty()) null else this
