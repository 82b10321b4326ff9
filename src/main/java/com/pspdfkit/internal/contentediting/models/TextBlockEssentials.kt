package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/** What a page needs of a text block before the block's whole layout is read. */
@Serializable
internal class TextBlockEssentials(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
)
