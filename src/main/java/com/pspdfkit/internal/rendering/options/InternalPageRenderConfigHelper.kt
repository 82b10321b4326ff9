@file:JvmName("InternalPageRenderConfigHelperKt")

package com.pspdfkit.internal.rendering.options

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.internal.jni.NativeDocumentEditor
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.drawable.PdfDrawable

/**
 * The options for rendering the page into the whole bitmap: with the page configuration's colours, the
 * annotation configuration's form colours (none for a null configuration) unless [formHighlightColor] is
 * given, and the editor's page while [documentEditor] is set.
 */
fun createRenderOptionsFromJava(
    document: InternalPdfDocument,
    pageIndex: Int,
    bitmap: Bitmap,
    annotationRenderConfiguration: AnnotationRenderConfiguration?,
    pageRenderConfiguration: PageRenderConfiguration,
    renderingPriority: Int,
    documentEditor: NativeDocumentEditor?,
    isRedactionPreviewEnabled: Boolean,
    excludedAnnotationTypes: List<AnnotationType>,
    pdfDrawables: List<PdfDrawable>,
    formHighlightColor: Int?,
) = InternalPageRenderConfig(
    document = document,
    pageIndex = pageIndex,
    bitmapSize = Size(bitmap.width, bitmap.height),
    drawRedactAsRedacted = annotationRenderConfiguration?.drawRedactAsRedacted,
    invertColors = pageRenderConfiguration.invertColors,
    toGrayscale = pageRenderConfiguration.toGrayscale,
    excludedAnnotationTypes = excludedAnnotationTypes,
    formHighlightColor = formHighlightColor ?: annotationRenderConfiguration?.formHighlightColor ?: Color.TRANSPARENT,
    formItemHighlightColor = annotationRenderConfiguration?.formItemHighlightColor ?: Color.TRANSPARENT,
    formRequiredFieldBorderColor = annotationRenderConfiguration?.formRequiredFieldBorderColor ?: Color.TRANSPARENT,
    signHereOverlayBackgroundColor = annotationRenderConfiguration?.signHereOverlayBackgroundColor ?: Color.TRANSPARENT,
    showSignHereOverlay = annotationRenderConfiguration?.showSignHereOverlay ?: false,
    pdfDrawables = pdfDrawables,
    reuseBitmap = bitmap,
    renderingPriority = renderingPriority,
    isRedactionPreviewEnabled = isRedactionPreviewEnabled,
    paperColor = pageRenderConfiguration.paperColor,
    documentEditor = documentEditor,
)
