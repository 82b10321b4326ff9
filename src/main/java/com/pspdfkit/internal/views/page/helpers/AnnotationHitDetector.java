/*
 * Hit-tests a page's annotations against a touch. The page's annotations come from the document's
 * provider through the bound page layout. Each bounding box is sorted, mapped to view pixels with
 * the given matrix, and grown to a minimum touchable size before testing the touch. The search
 * runs from the end of the list, so the results are ordered topmost first.
 * EditableAnnotationHitDetector builds its filtering on these lists.
 */
package com.pspdfkit.internal.views.page.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the annotation of a page under a touch. The topmost annotation wins, and small
 * annotations are grown to the minimum touch size first.
 */
public class AnnotationHitDetector {
    @NonNull private final Context context;
    @NonNull private final PageLayout pageLayout;

    public AnnotationHitDetector(@NonNull Context context, @NonNull PageLayout pageLayout) {
        this.context = context;
        this.pageLayout = pageLayout;
    }

    @Nullable
    public Annotation getTouchedAnnotation(@NonNull MotionEvent event, @NonNull Matrix pdfToViewMatrix) {
        final List<Annotation> touched = getTouchedAnnotations(event, pdfToViewMatrix);
        // The first entry of the list is the topmost annotation that was hit.
        return touched.isEmpty() ? null : touched.get(0);
    }

    /** All annotations of the page under the touch, topmost first. */
    @NonNull
    public List<Annotation> getTouchedAnnotations(@NonNull MotionEvent event, @NonNull Matrix pdfToViewMatrix) {
        final List<Annotation> touched = new ArrayList<>();
        // With no page bound yet, nothing can be hit.
        if (!pageLayout.hasState()) {
            return touched;
        }
        final PageLayout.State state = pageLayout.getState();
        final List<Annotation> annotations = state.getDocument().getAnnotationProvider().getAnnotations(state.getPageIndex());
        final RectF viewRect = new RectF();
        // The list is in z-order, so searching from its end finds the topmost annotation first.
        for (int i = annotations.size() - 1; i >= 0; i--) {
            final Annotation annotation = annotations.get(i);
            // One rect is reused for every annotation to avoid allocating in the loop.
            annotation.getBoundingBox(viewRect);
            // The box is sorted before mapping, so mapRect gets a positive height even though PDF
            // boxes have top above bottom.
            viewRect.sort();
            pdfToViewMatrix.mapRect(viewRect);
            // Small or thin annotations get a larger touch area, so they can still be hit with a
            // finger.
            final Rect touchRect = ViewUtils.ensureTouchableRect(context, viewRect);
            // The touch coordinates are truncated to whole pixels for the integer rect test.
            if (touchRect.contains((int) event.getX(), (int) event.getY())) {
                touched.add(annotation);
            }
        }
        return touched;
    }

    /** The annotations of the page, in z-order; none before the page is bound. */
    @NonNull
    public List<Annotation> getPageAnnotations() {
        if (!pageLayout.hasState()) {
            // A new empty list, so callers may add to it without touching shared state.
            return new ArrayList<>();
        }
        final PageLayout.State state = pageLayout.getState();
        return state.getDocument().getAnnotationProvider().getAnnotations(state.getPageIndex());
    }
}
