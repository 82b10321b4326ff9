package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** A point or a size in PDF points, with y growing downwards as in InstantJSON. */
@Serializable
internal data class Vec2(val x: Float, val y: Float)
