package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;

/** Makes the views that show annotations over the pages. */
public interface AnnotationViewsFactory {
    /** How the views it makes draw their annotations; null draws from appearance streams. */
    void setAnnotationOverlayRenderStrategy(@Nullable AnnotationOverlayRenderStrategy strategy);

    /** The fragment's views are gone: let go of the recycled views. */
    void onDestroyViews();

    /** Whether a view can be made for the annotation. */
    boolean canCreateViewForAnnotation(@NonNull Annotation annotation);

    /** A view for the annotation, drawn as the current render strategy says. */
    @NonNull
    AnnotationView<?> createAnnotationView(@NonNull Annotation annotation);

    /** A view for the annotation, drawn with the given strategy. */
    @NonNull
    AnnotationView<?> createAnnotationView(@NonNull Annotation annotation, @NonNull AnnotationOverlayRenderStrategy.Strategy strategy);

    /** The view is no longer shown: it is kept for reuse. */
    void recycleAnnotationView(@NonNull AnnotationView<?> annotationView);

    /** Whether the view draws its annotation the way the current render strategy asks. */
    boolean isAnnotationViewCompatibleWithAnnotationRenderStrategy(@NonNull AnnotationView<?> annotationView);
}
