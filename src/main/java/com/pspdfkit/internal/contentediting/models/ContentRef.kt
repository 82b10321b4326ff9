package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Points at the clusters [range] of the text block [textBlockId] as it was at [version]; a null range
 * points at all of it.
 */
@Serializable
internal class ContentRef(
    @Serializable(with = UUIDSerializer::class)
    val textBlockId: UUID,
    val version: Int,
    val range: ClusterRange? = null,
)
