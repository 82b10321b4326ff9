package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/** The result of rendering a text block: which block was drawn. */
@Serializable
internal class RenderTextBlockResult(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
)
