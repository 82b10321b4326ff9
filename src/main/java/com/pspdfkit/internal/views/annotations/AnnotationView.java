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

    /** The view's annotation was selected: the view shows it while it is edited. */
    default void onEnterSelectionMode() {
    }

    /** The selection ended. */
    default void onExitSelectionMode() {
    }

    /** Whether selecting the view brings up the soft keyboard (for a newly created annotation when created). */
    default boolean hasSoftKeyboard(boolean annotationCreated) {
        return false;
    }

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
