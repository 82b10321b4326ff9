package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.ColorSerializer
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
    /** A font family in a size in PDF points. */
    @Serializable
    data class FontRef(val family: String, val size: Float)
}
