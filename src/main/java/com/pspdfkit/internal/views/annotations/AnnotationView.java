package com.pspdfkit.internal.views.annotations;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * A view that shows one annotation over its page, placed there with
 * {@link com.pspdfkit.ui.overlay.OverlayLayoutParams}.
 */
public interface AnnotationView<T extends Annotation> {

    /** The annotation shown, or null while the view is unbound. */
    @Nullable
    T getAnnotation();

    @NonNull
    View asView();

    /** Whether the user may edit the annotation in this view (selection takes only editable views). */
    boolean isEditable();

    void onEnterSelectionMode();

    void onExitSelectionMode();

    /** Whether selecting the view brings up the soft keyboard (for a newly created annotation when created). */
    boolean hasSoftKeyboard(boolean annotationCreated);

    /** Draws the annotation anew after it changed. */
    void refresh();

    /** Places the view anew at the annotation's bounding box. */
    void refreshBoundingBox();
}
