package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.annotations.AnnotationViewsListener;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;

/** Makes the views that show annotations over the pages. */
public interface AnnotationViewsFactory {
    /** How the views it makes draw their annotations; null draws from appearance streams. */
    void setAnnotationOverlayRenderStrategy(@Nullable AnnotationOverlayRenderStrategy strategy);

    /** The fragment's views are gone: let go of the recycled views. */
    void onDestroyViews();

    /** A view for the annotation, drawn as the overlay render strategy says. */
    @NonNull
    AnnotationView<?> createAnnotationView(@NonNull Annotation annotation);

    /** A view for the annotation, drawn with the given strategy. */
    @NonNull
    AnnotationView<?> createAnnotationView(@NonNull Annotation annotation, @NonNull AnnotationOverlayRenderStrategy.Strategy annotationRenderStrategy);

    /** Takes a view back for reuse. */
    void recycleAnnotationView(@NonNull AnnotationView<?> annotationView);

    /** Whether a view may be made for the annotation without going past the memory limit of overlay views. */
    boolean canCreateViewForAnnotation(@NonNull Annotation annotation);

    /** Whether the view is the kind that the render strategy asks for its annotation. */
    boolean isAnnotationViewCompatibleWithAnnotationRenderStrategy(@NonNull AnnotationView<?> annotationView);

    void addAnnotationViewsListener(@NonNull AnnotationViewsListener listener);

    void removeAnnotationViewsListener(@NonNull AnnotationViewsListener listener);
}
