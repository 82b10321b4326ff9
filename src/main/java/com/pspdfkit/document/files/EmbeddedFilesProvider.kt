package com.pspdfkit.document.files

import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Maybe

/** The files embedded in a document. */
class EmbeddedFilesProvider internal constructor(private val document: InternalPdfDocument) {

    /** The files of the document's EmbeddedFiles name tree; with [includeFileAnnotations] also those attached to file annotations. */
    fun getEmbeddedFiles(includeFileAnnotations: Boolean): List<EmbeddedFile> =
        document.nativeDocument.getEmbeddedFiles(includeFileAnnotations).map { EmbeddedFile(it.fileName, it.fileSize, it) }

    /** The first embedded file (file annotations' included) of the name, looked up on the document's thread; empty when there is none. */
    fun getEmbeddedFileWithFileNameAsync(fileName: String, ignoreCase: Boolean): Maybe<EmbeddedFile> =
        Maybe.fromCallable<EmbeddedFile> { getEmbeddedFiles(true).firstOrNull { it.fileName.equals(fileName, ignoreCase) } }
            .subscribeOn(document.getMetadataScheduler(5))
}
