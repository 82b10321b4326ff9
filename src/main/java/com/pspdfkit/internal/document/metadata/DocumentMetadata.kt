/*
 * Holds the state shared by a document's metadata accessors: a native metadata handle and the
 * standard metadata map, both taken from the same native document, plus an unsaved-changes flag
 * read and cleared under the instance lock.
 */
package com.pspdfkit.internal.document.metadata

import com.pspdfkit.internal.jni.NativeDocumentMetadata
import com.pspdfkit.internal.model.InternalPdfDocument

internal abstract class DocumentMetadata constructor(
    document: InternalPdfDocument,
    protected val canEdit: Boolean
) {

    protected val nativeDocumentMetadata: NativeDocumentMetadata = NativeDocumentMetadata.create(document.nativeDocument)
    protected val standardMetadata: MutableMap<String, String> = document.nativeDocument.metadata
    /**
     * Set by subclasses on every successful write and stays true until markMetadataAsSavedToDisk
     * runs.
     */
    protected var dirty = false

    fun hasUnsavedChanges(): Boolean {
        synchronized(this) {
            return dirty
        }
    }

    fun markMetadataAsSavedToDisk() {
        synchronized(this) {
            dirty = false
        }
    }
}
