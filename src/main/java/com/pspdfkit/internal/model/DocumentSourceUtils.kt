package com.pspdfkit.internal.model

import com.pspdfkit.document.DocumentSource

/** Helpers for document sources. */
object DocumentSourceUtils {
    /** The title that the source's data provider gives, or the last segment of its URI. */
    @JvmStatic
    fun getTitle(source: DocumentSource): String? = source.dataProvider.title ?: source.fileUri?.lastPathSegment
}
