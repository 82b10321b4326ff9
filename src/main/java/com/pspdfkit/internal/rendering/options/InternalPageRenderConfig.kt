/*
 * Bundles every input of one page rendering into an immutable data class, so a variation is made
 * with copy and two configurations compare equal field by field. Only document, pageIndex and
 * bitmapSize are required. Everything else defaults to a plain rendering: no colour filters or
 * exclusions, transparent form colours, white paper, priority 0, a new bitmap and the whole page.
 * PageRenderer takes the page, size, bitmap, priority, region, editor, exclusions, drawables and
 * colour filters from it.
 */
package com.pspdfkit.internal.rendering.options

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import androidx.annotation.ColorInt
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.internal.jni.NativeDocumentEditor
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
    /** A bitmap of [bitmapSize] to draw into instead of a new one. */
    val reuseBitmap: Bitmap? = null,
    /** Higher renders first. */
    val renderingPriority: Int = 0,
    val isRedactionPreviewEnabled: Boolean = false,
    val renderTextContents: Boolean = true,
    @ColorInt val paperColor: Int = Color.WHITE,
    /** The part of a larger page rendering that goes into the bitmap; null for the whole page. */
    val regionRenderOptions: RegionRenderOptions? = null,
    /** The editor whose pages are rendered, while the document's pages are being edited. */
    val documentEditor: NativeDocumentEditor? = null,
) {
    /**
     * Takes only invertColors, toGrayscale and paperColor from the user's page configuration.
     * Exclusions, form colours, drawables, region and bitmap reuse keep their defaults, and the
     * rendering priority stays 0.
     */
    companion object {
        /** The options for rendering the page at the size with the user's page configuration. */
        @JvmStatic
        fun fromUserConfiguration(
            document: InternalPdfDocument,
            pageIndex: Int,
            bitmapSize: Size,
            configuration: PageRenderConfiguration,
        ) = InternalPageRenderConfig(
            document = document,
            pageIndex = pageIndex,
            bitmapSize = bitmapSize,
            invertColors = configuration.invertColors,
            toGrayscale = configuration.toGrayscale,
            paperColor = configuration.paperColor,
        )
    }
}
