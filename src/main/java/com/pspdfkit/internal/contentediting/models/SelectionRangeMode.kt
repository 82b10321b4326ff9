/*
 * Selection granularity in which each constant is encoded as its lowercase SerialName string
 * rather than its Kotlin constant name.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class SelectionRangeMode {
    @SerialName("characters")
    CHARACTERS,

    @SerialName("words")
    WORDS,
}
