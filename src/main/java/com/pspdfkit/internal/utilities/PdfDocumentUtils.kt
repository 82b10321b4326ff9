/*
 * Casts public interfaces to their internal implementations; each throws ClassCastException if the
 * receiver is another implementation.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.model.InternalPdfDocument

internal fun AnnotationProvider.asInternal(): AnnotationProviderImpl {
    return this as AnnotationProviderImpl
}

internal fun PdfDocument.asInternalDocument(): InternalPdfDocument {
    return this as InternalPdfDocument
}
