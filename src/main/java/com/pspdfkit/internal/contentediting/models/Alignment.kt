/*
 * Text alignment options, each serialized as the lowercase name in its SerialName rather than the
 * constant name.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class Alignment {
    @SerialName("begin")
    BEGIN,

    @SerialName("end")
    END,

    @SerialName("center")
    CENTER,

    @SerialName("justified")
    JUSTIFIED,
}
