/*
 * Lets a caller choose, for each annotation, between drawing it from its appearance stream and
 * drawing it with platform views. The method must return a non-null choice for every annotation.
 */
package com.pspdfkit.ui.rendering;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/** Decides how an annotation shown over the page, outside the page image, is drawn. */
public interface AnnotationOverlayRenderStrategy {
    @NonNull
    Strategy getOverlayRenderStrategy(@NonNull Annotation annotation);

    enum Strategy {
        /** Drawn from the annotation's appearance stream, like the page image draws it. */
        AP_STREAM_RENDERING,
        /** Drawn by the platform's views. */
        PLATFORM_RENDERING
    }
}
