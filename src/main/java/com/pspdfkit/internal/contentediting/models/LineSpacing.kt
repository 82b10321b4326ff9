/*
 * Holds bottom and top line-spacing floats for kotlinx serialization.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

@Serializable
internal class LineSpacing(
    val bottom: Float,
    val top: Float,
)
