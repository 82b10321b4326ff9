/*
 * Reads and writes properties of the document's XMP metadata, where each property is addressed by
 * its key together with its XML namespace.
 */
package com.pspdfkit.document.metadata

import com.pspdfkit.document.PdfValue

/** The properties of the document's XMP metadata, each in an XML namespace. */
interface DocumentXmpMetadata {
    fun get(key: String, xmlNamespace: String): PdfValue?

    /** Sets the property, declaring its namespace under the prefix; null removes it. Throws [UnsupportedOperationException] when the document's metadata can't be changed. */
    operator fun set(key: String, value: String?, namespace: String, namespacePrefix: String)
}
