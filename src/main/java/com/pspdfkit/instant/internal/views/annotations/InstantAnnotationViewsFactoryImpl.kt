/*
 * Extends the base annotation view factory so that stamp annotations with a bitmap get an
 * InstantAssetAnnotationView, taken from a private recycler, while other annotations go to the
 * base factory. Creation, compatibility checks and recycling all use the same test, a STAMP type
 * plus hasBitmap, so asset views go back to their own pool. Such views are also added to and
 * removed from the base's renderedAnnotationViews list. Creating a view needs the fragment's
 * document to be loaded.
 */
package com.pspdfkit.instant.internal.views.annotations

import android.content.Context
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

internal class InstantAnnotationViewsFactoryImpl(context: Context, fragment: InstantPdfFragment, configuration: PdfConfiguration) : AnnotationViewsFactoryImpl(context, fragment, configuration) {

    // Recycles the asset views used for stamp annotations with bitmaps.
    private val imageStampAnnotationViewRecycler = Recycler<InstantAssetAnnotationView>(3)

    // region Creation of views.

    override fun createAnnotationView(annotation: Annotation, annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy): AnnotationView<*> {
        // The check runs before the branch, so even annotations handled by the base factory throw
        // here when no document is loaded.
        val document = pdfFragment.document ?: throw IllegalStateException("Annotation view can be created only while document is loaded!")

        // The cast only runs for STAMP types, because && stops at the first false operand.
        if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            // The lambda builds a new asset view bound to the document fetched above.
            val instantAssetAnnotationView = imageStampAnnotationViewRecycler.get {
                InstantAssetAnnotationView(
                    context,
                    configuration,
                    document
                )
            } as InstantAssetAnnotationView
            // Set before the rendered check below, so the view carries this annotation when that
            // check runs.
            instantAssetAnnotationView.annotation = annotation

            if (isRenderedAnnotationView(instantAssetAnnotationView)) {
                renderedAnnotationViews.add(instantAssetAnnotationView)
            }
            return instantAssetAnnotationView
        } else {
            return super.createAnnotationView(annotation, annotationRenderStrategy)
        }
    }

    // endregion

    // region Removal and recycling of views.

    override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        // A view with no annotation is reported as incompatible.
        val annotation = annotationView.annotation ?: return false
        // An image stamp shown by a base view is reported incompatible.
        if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            // Stamp annotations are only compatible with asset views.
            return annotationView is InstantAssetAnnotationView
        }
        return super.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)
    }

    /**
     * Asset views go back to the stamp recycler, and all other views go to the base
     * implementation.
     */
    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        if (annotationView is InstantAssetAnnotationView) {
            imageStampAnnotationViewRecycler.recycle(annotationView)
            // This undoes the add made during creation, so the rendered list does not keep views
            // that have been recycled.
            renderedAnnotationViews.remove(annotationView)
        } else {
            super.recycleAnnotationView(annotationView)
        }
    }

    // endregion
}
