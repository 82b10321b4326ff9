package com.pspdfkit.internal.views.annotations;

import android.view.View;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;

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
    default View asView() {
        return (View) this;
    }

    /** Whether the view can be used to change its annotation on the page. */
    default boolean isEditable() {
        return true;
    }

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
    default void refreshBoundingBox() {
        final T annotation = getAnnotation();
        if (annotation == null) {
            return;
        }
        final View view = asView();
        if (view.getLayoutParams() instanceof OverlayLayoutParams) {
            ((OverlayLayoutParams) view.getLayoutParams()).pageRect.pageRect.set(annotation.getBoundingBox());
            view.requestLayout();
        } else {
            view.setLayoutParams(new OverlayLayoutParams(annotation.getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT));
        }
    }

    /** The memory that the view's drawing takes, in bytes. */
    default int getApproximateMemoryUsage() {
        return 0;
    }

    /** Calls the callback once the view shows its annotation; at once when it already does. */
    default void addOnReadyForDisplayCallback(@NonNull OnReadyForDisplayCallback callback) {
        callback.onReadyForDisplay(this);
    }

    /** Hears when an annotation view shows its annotation. */
    interface OnReadyForDisplayCallback {
        void onReadyForDisplay(@NonNull AnnotationView<?> annotationView);
    }
}
