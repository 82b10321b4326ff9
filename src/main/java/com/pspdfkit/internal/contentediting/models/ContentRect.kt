package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** Where a text block's content lies: its [offset] from the block's anchor, and its [size]. */
@Serializable
internal class ContentRect(val offset: Vec2, val size: Vec2)
