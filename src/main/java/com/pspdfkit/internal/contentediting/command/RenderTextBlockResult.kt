/*
 * Read from the engine's JSON answer, which holds only the id; the bitmap is filled in afterwards.
 */
package com.pspdfkit.internal.contentediting.command

import android.graphics.Bitmap
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** The result of rendering a text block: which block was drawn, and the bitmap it was drawn into. */
@Serializable
internal class RenderTextBlockResult(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
) {
    /**
     * Transient keeps the bitmap out of serialization; it stays null until the renderer attaches
     * it.
     */
    @Transient
    var bitmap: Bitmap? = null
}
