package com.pspdfkit.internal.rendering.options

import android.graphics.Color
import android.util.Size
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.drawable.PdfDrawable

/** Everything a page of a document is rendered with. */
data class InternalPageRenderConfig(
    val document: InternalPdfDocument,
    val pageIndex: Int,
    val bitmapSize: Size,
    val drawRedactAsRedacted: Boolean? = null,
    val invertColors: Boolean = false,
    val toGrayscale: Boolean = false,
    val excludedAnnotationTypes: List<AnnotationType> = emptyList(),
    val excludedAnnotations: List<Annotation> = emptyList(),
    val formHighlightColor: Int = Color.TRANSPARENT,
    val formItemHighlightColor: Int = Color.TRANSPARENT,
    val formRequiredFieldBorderColor: Int = Color.TRANSPARENT,
    val signHereOverlayBackgroundColor: Int = Color.TRANSPARENT,
    val showSignHereOverlay: Boolean = false,
    val pdfDrawables: List<PdfDrawable> = emptyList(),
)
