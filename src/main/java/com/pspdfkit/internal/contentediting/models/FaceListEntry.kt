/*
 * Marked serializable along with its variants, so a family and its font file paths can be written
 * as JSON.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** A font family the content editor can write text in, with the files of its variants. */
@Serializable
internal class FaceListEntry(val family: String, val variants: List<Variant>) {
    @Serializable
    class Variant(val fontFilePath: String)
}
