package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** The clusters from [begin] up to, not including, [end] of a text block. */
@Serializable
internal data class ClusterRange(val begin: Int, val end: Int)
