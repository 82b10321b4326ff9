package com.pspdfkit.internal.views.annotations;

import android.view.View;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/**
 * A view that shows one annotation over its page, outside the page image. It is laid out at the
 * annotation's bounding box and reused for other annotations of its kind.
 */
public interface AnnotationView<T extends Annotation> {
    /** Shows the annotation; the view draws it anew. */
    void setAnnotation(@NonNull T annotation);

    /** The annotation shown, or null when the view shows none. */
    T getAnnotation();

    @NonNull
    View asView();

    /** Whether the view can be used to change its annotation on the page. */
    boolean isEditable();

    /** Draws the annotation anew, after it was changed. */
    void refresh();

    /** Lays the view out again at the annotation's bounding box. */
    void refreshBoundingBox();

    /** The memory that the view's drawing takes, in bytes. */
    int getApproximateMemoryUsage();

    /** Calls the callback once the view shows its annotation; at once when it already does. */
    void addOnReadyForDisplayCallback(@NonNull OnReadyForDisplayCallback callback);

    /** Hears when an annotation view shows its annotation. */
    interface OnReadyForDisplayCallback {
        void onReadyForDisplay(@NonNull AnnotationView<?> annotationView);
    }
}
