package com.pspdfkit.internal.views.annotations;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PageRect;

/**
 * Static default implementations for interacting with {@link AnnotationView} instances.
 */
@SuppressWarnings({"unused", "SameReturnValue", "IfCanBeSwitch"})
public abstract class AnnotationViewUtils {
    /**
     * @return The content scaler for a given annotation view. Returns null by default.
     */
    public static AnnotationContentScaler getContentScaler(@NonNull AnnotationView view) {
        // No per-view scaling is applied here, so callers must handle a null scaler.
        return null;
    }

    /**
     * Transforms a passed view using a provided transformation and opacity. Does nothing by default.
     *
     * @param annotationView          Annotation view to transform.
     * @param transformationMatrix    Transformation matrix to apply to the view.
     * @param annotationOpacityFactor Opacity factor for the view.
     */
    public static void transform(
            @NonNull AnnotationView annotationView,
            @NonNull Matrix transformationMatrix,
            float annotationOpacityFactor) {
    }

    /**
     * @return whether the annotationView uses the passed shouldIntercept value. Returns false by default.
     */
    public static boolean shouldIntercept(@NonNull AnnotationView annotationView, boolean shouldIntercept) {
        // Ignores the requested value and never asks the view to intercept touches.
        return false;
    }

    // Every annotation view is accepted; there is no per-view filter.
    public static boolean canHandle(@SuppressWarnings("unused") @NonNull AnnotationView annotationView) {
        return true;
    }

    /**
     * @return whether the passed rectangle is visible from the passed view. Returns false by default.
     */
    public static boolean isRectVisible(@NonNull AnnotationView annotationView, @NonNull RectF rect) {
        // Always reports the rect as hidden, whatever its position.
        return false;
    }

    /**
     * @return the default Z index of the passed annotation view.
     */
    public static int getDefaultZIndex(@NonNull AnnotationView annotationView) {
        // All views share index 0, so their relative order is left to how they are added.
        return 0;
    }

    // Hook run before a view is used; it does nothing here.
    public static void prepare(@SuppressWarnings("unused") @NonNull AnnotationView annotationView) {
    }

    // Hook run when a view is detached; there is nothing to release here.
    public static void onDetached(@SuppressWarnings("unused") @NonNull AnnotationView annotationView) {
    }

    // A view is never reported as modified, so nothing is written back from it.
    public static boolean isModified(@SuppressWarnings("unused") @NonNull AnnotationView annotationView) {
        return false;
    }

    // Views cannot be selected through this default.
    public static boolean isSelectable(@SuppressWarnings("unused") @NonNull AnnotationView annotationView) {
        return false;
    }

    /**
     * @return The rect of the view expressed in the {@link PageRect} coordinates system.
     */
    public static PageRect getPageRect(@NonNull AnnotationView annotationView) {
        // The page rect lives in the layout params set when the view is laid out on a page.
        ViewGroup.LayoutParams params = annotationView.asView().getLayoutParams();
        if (params instanceof OverlayLayoutParams) {
            return ((OverlayLayoutParams) params).pageRect;
        }
        // Any other layout params mean the view was not placed as a page overlay, so no page rect
        // exists.
        throw new IllegalStateException("Annotation view had unexpected LayoutParams: " + params);
    }
}
