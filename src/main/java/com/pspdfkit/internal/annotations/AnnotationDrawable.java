/*
 * Base class for an overlay tied to one annotation. It keeps the annotation's bounding box in a
 * PageRect and moves it into view coordinates on each updateDisplay. It also tracks a pressed flag
 * through the touch callbacks for subclasses to draw with.
 */
package com.pspdfkit.internal.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.utils.PageRect;

/**
 * Draws an annotation over the page view and reacts to touches on it. This base draws nothing;
 * subclasses draw what the page image doesn't show.
 */
public class AnnotationDrawable {
    @NonNull private final Annotation annotation;
    @NonNull private final PageRect pagePosition = new PageRect();
    private boolean isPressed = false;

    public AnnotationDrawable(@NonNull Annotation annotation) {
        this.annotation = annotation;
        // Only pageRect is set here; nothing is mapped through a matrix until updateDisplay runs.
        pagePosition.pageRect.set(annotation.getBoundingBox());
    }

    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }

    @NonNull
    public PageRect getPagePosition() {
        return pagePosition;
    }

    protected boolean isPressed() {
        return isPressed;
    }

    /** Moves the drawable to where the annotation is under the PDF-to-view matrix. */
    public void updateDisplay(@NonNull Matrix pdfToViewMatrix) {
        // The box is read again on every call, so moves and resizes of the annotation show on the
        // next display update.
        pagePosition.pageRect.set(annotation.getBoundingBox());
        pagePosition.updatePageRect(pdfToViewMatrix);
    }

    public void draw(@NonNull Context context, @NonNull Canvas canvas) {}

    public void onTouchDown() {
        isPressed = true;
    }

    public void onTouchUp() {
        isPressed = false;
    }

    public void onTouchReset() {
        isPressed = false;
    }

    /** Called for a tap that no listener used. */
    public void onTap() {}
}
