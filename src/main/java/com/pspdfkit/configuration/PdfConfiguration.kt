/*
 * Holds an immutable snapshot of viewer settings: what may be edited, page scrolling and layout,
 * zoom, rendering colours, loading view, previews, video and copy-paste. Builder keeps every
 * setting as a mutable value starting at its default, its chained setters change them, and build
 * passes the builder to the private constructor, which reads each value once and copies each list,
 * so later builder changes never reach a built configuration. Builder(configuration) copies every
 * value back into a new builder, so a variant is made by copying and then overriding. The class is
 * Serializable with a fixed serialVersionUID, so every field type has to stay serializable.
 */
package com.pspdfkit.configuration

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures
import com.pspdfkit.configuration.page.PageFitMode
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.io.Serializable

/** How a document is shown and what may be done with it. Made with [Builder]. */
class PdfConfiguration private constructor(builder: Builder) : Serializable {
    /** The annotation types that may be edited; empty means all. */
    val editableAnnotationTypes: List<AnnotationType> = builder.editableAnnotationTypes.toList()
    /** The annotation tools offered; empty means all. */
    val enabledAnnotationTools: List<AnnotationTool> = builder.enabledAnnotationTools.toList()
    /**
     * Defaults to true, as do the content, form and measurement switches below.
     */
    val isAnnotationEditingEnabled: Boolean = builder.annotationEditingEnabled
    /**
     * Defaults to AnnotationReplyFeatures.ENABLED.
     */
    val annotationReplyFeatures: AnnotationReplyFeatures = builder.annotationReplyFeatures
    val isContentEditingEnabled: Boolean = builder.contentEditingEnabled
    val isFormEditingEnabled: Boolean = builder.formEditingEnabled
    val isMeasurementsEnabled: Boolean = builder.measurementsEnabled
    /**
     * Defaults to horizontal, with per-page scrolling, automatic layout and fit to width.
     */
    val scrollDirection: PageScrollDirection = builder.scrollDirection
    val scrollMode: PageScrollMode = builder.scrollMode
    val layoutMode: PageLayoutMode = builder.layoutMode
    val fitMode: PageFitMode = builder.fitMode
    /** In double-page layouts, whether the first page stands alone. */
    val isFirstPageAlwaysSingle: Boolean = builder.firstPageAlwaysSingle
    /**
     * Defaults to 1 and 15; nothing checks that the minimum stays below the maximum.
     */
    val minZoomScale: Float = builder.minZoomScale
    val maxZoomScale: Float = builder.maxZoomScale
    /** The colour of a page before its image is drawn. */
    @ColorInt
    val backgroundColor: Int = builder.backgroundColor
    /**
     * Both default to false and are separate flags, so both may be on at once.
     */
    val isToGrayscale: Boolean = builder.toGrayscale
    val isInvertColors: Boolean = builder.invertColors
    /** The throbber shown while the document loads; null shows none. */
    @DrawableRes
    val loadingProgressDrawable: Int? = builder.loadingProgressDrawable
    /** The pixels of a whole-page preview; null takes the device's default. */
    val fixedLowResRenderPixelCount: Int? = builder.fixedLowResRenderPixelCount
    /**
     * Defaults to true.
     */
    val isVideoPlaybackEnabled: Boolean = builder.videoPlaybackEnabled
    /** The annotation types that are neither drawn nor touched. */
    val excludedAnnotationTypes: List<AnnotationType> = builder.excludedAnnotationTypes.toList()
    /** Whether selected annotations may be copied and pasted. */
    val isCopyPasteEnabled: Boolean = builder.copyPasteEnabled
    /**
     * Private and read through the function of the same name; Builder, being nested, reads the
     * field directly when copying.
     */
    private val showNoteEditorForNewNoteAnnotations: Boolean = builder.showNoteEditorForNewNoteAnnotations

    /** Whether the note editor opens for a note that the user has just created. */
    fun showNoteEditorForNewNoteAnnotations() = showNoteEditorForNewNoteAnnotations

    /**
     * The no-argument constructor starts from the defaults declared below.
     */
    class Builder() {
        /** A builder that starts from the configuration's values. */
        constructor(configuration: PdfConfiguration) : this() {
            // this() runs first, so the property initializers below set every default before this
            // body overwrites them; the lists are the constructor's copies and are copied again by
            // build.
            editableAnnotationTypes = configuration.editableAnnotationTypes
            enabledAnnotationTools = configuration.enabledAnnotationTools
            annotationEditingEnabled = configuration.isAnnotationEditingEnabled
            annotationReplyFeatures = configuration.annotationReplyFeatures
            contentEditingEnabled = configuration.isContentEditingEnabled
            formEditingEnabled = configuration.isFormEditingEnabled
            measurementsEnabled = configuration.isMeasurementsEnabled
            scrollDirection = configuration.scrollDirection
            scrollMode = configuration.scrollMode
            layoutMode = configuration.layoutMode
            fitMode = configuration.fitMode
            firstPageAlwaysSingle = configuration.isFirstPageAlwaysSingle
            minZoomScale = configuration.minZoomScale
            maxZoomScale = configuration.maxZoomScale
            backgroundColor = configuration.backgroundColor
            toGrayscale = configuration.isToGrayscale
            invertColors = configuration.isInvertColors
            loadingProgressDrawable = configuration.loadingProgressDrawable
            fixedLowResRenderPixelCount = configuration.fixedLowResRenderPixelCount
            videoPlaybackEnabled = configuration.isVideoPlaybackEnabled
            excludedAnnotationTypes = configuration.excludedAnnotationTypes
            copyPasteEnabled = configuration.isCopyPasteEnabled
            showNoteEditorForNewNoteAnnotations = configuration.showNoteEditorForNewNoteAnnotations
        }

        /**
         * A caller's list is kept by reference until build copies it, so changes to it before
         * build take effect.
         */
        internal var editableAnnotationTypes: List<AnnotationType> = emptyList()
        internal var enabledAnnotationTools: List<AnnotationTool> = emptyList()
        internal var annotationEditingEnabled = true
        internal var annotationReplyFeatures = AnnotationReplyFeatures.ENABLED
        internal var contentEditingEnabled = true
        internal var formEditingEnabled = true
        internal var measurementsEnabled = true
        /**
         * Default paging: horizontal, page by page, automatic layout, fit to width.
         */
        internal var scrollDirection = PageScrollDirection.HORIZONTAL
        internal var scrollMode = PageScrollMode.PER_PAGE
        internal var layoutMode = PageLayoutMode.AUTO
        internal var fitMode = PageFitMode.FIT_TO_WIDTH
        internal var firstPageAlwaysSingle = true
        /**
         * Zoom starts bounded from 1x to 15x.
         */
        internal var minZoomScale = 1f
        internal var maxZoomScale = 15f
        internal var backgroundColor = Color.WHITE
        internal var toGrayscale = false
        internal var invertColors = false
        /**
         * Three states: null shows no throbber, DEFAULT_LOADING_PROGRESS_DRAWABLE the loading
         * view's own, and anything else a drawable resource.
         */
        internal var loadingProgressDrawable: Int? = DEFAULT_LOADING_PROGRESS_DRAWABLE
        internal var fixedLowResRenderPixelCount: Int? = null
        internal var videoPlaybackEnabled = true
        /**
         * Empty here excludes nothing, whereas empty editableAnnotationTypes or
         * enabledAnnotationTools means all.
         */
        internal var excludedAnnotationTypes: List<AnnotationType> = emptyList()
        internal var copyPasteEnabled = true
        internal var showNoteEditorForNewNoteAnnotations = true

        /**
         * Each setter returns the builder through apply, so calls chain, and stores the value as
         * given without validation.
         */
        fun editableAnnotationTypes(types: List<AnnotationType>) = apply { editableAnnotationTypes = types }
        fun enabledAnnotationTools(tools: List<AnnotationTool>) = apply { enabledAnnotationTools = tools }
        fun annotationEditingEnabled(enabled: Boolean) = apply { annotationEditingEnabled = enabled }
        fun annotationReplyFeatures(features: AnnotationReplyFeatures) = apply { annotationReplyFeatures = features }
        fun contentEditingEnabled(enabled: Boolean) = apply { contentEditingEnabled = enabled }
        fun formEditingEnabled(enabled: Boolean) = apply { formEditingEnabled = enabled }
        fun measurementsEnabled(enabled: Boolean) = apply { measurementsEnabled = enabled }
        fun scrollDirection(direction: PageScrollDirection) = apply { scrollDirection = direction }
        fun scrollMode(mode: PageScrollMode) = apply { scrollMode = mode }
        fun layoutMode(mode: PageLayoutMode) = apply { layoutMode = mode }
        fun fitMode(mode: PageFitMode) = apply { fitMode = mode }
        fun firstPageAlwaysSingle(single: Boolean) = apply { firstPageAlwaysSingle = single }
        /**
         * Not checked against maxZoomScale; e.g. a minimum of 20 with the default maximum of 15
         * builds without error.
         */
        fun minZoomScale(scale: Float) = apply { minZoomScale = scale }
        fun maxZoomScale(scale: Float) = apply { maxZoomScale = scale }
        fun backgroundColor(@ColorInt color: Int) = apply { backgroundColor = color }
        fun toGrayscale(grayscale: Boolean) = apply { toGrayscale = grayscale }
        fun invertColors(invert: Boolean) = apply { invertColors = invert }
        /**
         * 0 is DEFAULT_LOADING_PROGRESS_DRAWABLE; null turns the throbber off.
         */
        fun loadingProgressDrawable(@DrawableRes drawable: Int?) = apply { loadingProgressDrawable = drawable }
        fun fixedLowResRenderPixelCount(pixelCount: Int?) = apply { fixedLowResRenderPixelCount = pixelCount }
        fun videoPlaybackEnabled(enabled: Boolean) = apply { videoPlaybackEnabled = enabled }
        fun excludedAnnotationTypes(types: List<AnnotationType>) = apply { excludedAnnotationTypes = types }
        fun copyPasteEnabled(enabled: Boolean) = apply { copyPasteEnabled = enabled }
        fun setShowNoteEditorForNewNoteAnnotations(show: Boolean) = apply { showNoteEditorForNewNoteAnnotations = show }
        /**
         * Each call makes a new configuration, so one builder can produce several that differ by
         * setter calls in between.
         */
        fun build() = PdfConfiguration(this)
    }

    companion object {
        /**
         * A fixed version id keeps deserialization from rejecting data over a recomputed id;
         * incompatible field changes still need it raised.
         */
        private const val serialVersionUID = 1L

        /** Stands for the loading view's own throbber. */
        const val DEFAULT_LOADING_PROGRESS_DRAWABLE = 0
    }
}
