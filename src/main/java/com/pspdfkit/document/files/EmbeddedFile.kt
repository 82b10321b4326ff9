/*
 * Gives the name and size of an embedded file, and writes its contents by handing the stream to
 * the native file object it was made from. Only code in this module can create one.
 */
package com.pspdfkit.document.files

import com.pspdfkit.internal.jni.NativeEmbeddedFile
import java.io.OutputStream

/** A file embedded in the document: in its EmbeddedFiles name tree, or attached to a file annotation. */
class EmbeddedFile internal constructor(
    val fileName: String,
    /** The file's size in bytes, or -1 when the document doesn't give it. */
    val fileSize: Long,
    private val nativeFile: NativeEmbeddedFile,
) {
    /** Writes the file's contents to the stream. */
    fun writeToStream(outputStream: OutputStream) {
        nativeFile.writeTo(outputStream)
    }
}
