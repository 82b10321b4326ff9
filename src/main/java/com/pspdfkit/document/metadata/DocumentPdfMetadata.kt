/*
 * Reads and writes entries of the document's information dictionary, through typed properties for
 * the standard keys and by raw key through the [PdfValue] map and the index operators.
 */
package com.pspdfkit.document.metadata

import com.pspdfkit.document.PdfValue
import java.util.Date

/** The entries of the document's information dictionary. Setting an entry to null removes it. */
interface DocumentPdfMetadata {
    var title: String?
    var author: String?
    var subject: String?
    var keywords: List<String>?
    var creator: String?
    var producer: String?
    var creationDate: Date?
    var modificationDate: Date?

    /** All entries that hold a value of a kind that [PdfValue] carries, by key. */
    val metadata: Map<String, PdfValue>

    operator fun get(key: String): PdfValue?

    /** Throws [UnsupportedOperationException] when the document's metadata can't be changed. */
    operator fun set(key: String, value: PdfValue?)
}
