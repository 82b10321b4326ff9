package com.pspdfkit.internal.utilities

import com.pspdfkit.document.DocumentSource
import java.io.File

/** Helpers for the files that documents come from. */
internal object CoreFileUtils {

    /** The size in bytes of the document's file as it is now, or of the data of its data provider. */
    @JvmStatic
    fun getFileSize(documentSource: DocumentSource): Long =
        if (documentSource.isFileSource) File(documentSource.fileUri!!.path!!).length() else documentSource.dataProvider.size
}
