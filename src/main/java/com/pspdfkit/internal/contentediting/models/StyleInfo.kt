package com.pspdfkit.internal.contentediting.models

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.internal.contentediting.customserializer.ColorSerializer
import com.pspdfkit.internal.fonts.InternalFont
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A style of characters; a null member is not set. */
@Serializable
internal data class StyleInfo(
    val fontRef: FontRef? = null,
    @SerialName("color")
    @Serializable(with = ColorSerializer::class)
    val colorInt: Int? = null,
) {
    /** Whether the text's font is one the SDK has, so the font picker can show it as one of its fonts. */
    val isFontResolved: Boolean
        get() = fontRef?.let { InternalFont.getByName(it.family) } != null

    /** The size in points as the size picker shows it: whole sizes without decimals ("12"), others with one ("10.5"). */
    val formattedPointSize: String?
        get() = fontRef?.size?.let { if (it % 1f == 0f) it.toInt().toString() else String.format(Locale.US, "%.1f", it) }

    /** The font's family, or the font picker's title when no font is set. */
    fun getFontNameForDisplay(context: Context): String = fontRef?.family ?: context.getString(R.string.pspdf__picker_font)

    /** A font family in a size in PDF points. */
    @Serializable
    data class FontRef(val family: String, val size: Float)
}
