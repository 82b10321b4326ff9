package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** The layout of a text block that the SDK controls; it goes with each command on the block. */
@Serializable
internal data class ExternalControlState(
    override var anchor: Vec2,
    override var maxWidth: Float?,
    override var alignment: Alignment,
    /** The distance of the lines in multiples of their height, or null for single spacing. */
    var lineSpacingFactor: Float?,
) : TextBlockStateBase()
