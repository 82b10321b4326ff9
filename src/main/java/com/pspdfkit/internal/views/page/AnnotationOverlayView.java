package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PageRect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Completable;

/**
 * Holds the views of the annotations that are shown over the page instead of in its image, in
 * z-order, each placed at its annotation's bounding box.
 */
class AnnotationOverlayView extends ViewGroup implements Recyclable {
    @NonNull private final PageLayout pageLayout;
    @NonNull private final AnnotationRenderingCoordinator coordinator;
    private final Map<Annotation, AnnotationView> annotationViews = new LinkedHashMap<>();
    private final Matrix pdfToViewMatrix = new Matrix();

    AnnotationOverlayView(@NonNull PageLayout pageLayout, @NonNull AnnotationRenderingCoordinator coordinator) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.coordinator = coordinator;
    }

    @NonNull
    List<Annotation> getAnnotations() {
        return new ArrayList<>(annotationViews.keySet());
    }

    /** Shows views for exactly these annotations. */
    void setAnnotations(@NonNull List<Annotation> annotations, boolean synchronous) {
        final List<Annotation> removed = getAnnotations();
        removed.removeAll(annotations);
        removeAnnotations(removed, synchronous);
        addAnnotations(annotations, synchronous);
    }

    void addAnnotations(@NonNull List<? extends Annotation> annotations, boolean synchronous) {
        for (Annotation annotation : annotations) {
            if (annotationViews.containsKey(annotation)) continue;
            final AnnotationView annotationView = coordinator.createAnnotationView(annotation);
            if (annotationView != null) {
                addAnnotationView(annotation, annotationView);
            }
        }
    }

    void removeAnnotations(@NonNull List<? extends Annotation> annotations, boolean synchronous) {
        for (Annotation annotation : annotations) {
            final AnnotationView annotationView = annotationViews.remove(annotation);
            if (annotationView != null) {
                removeView(annotationView.asView());
                coordinator.recycleAnnotationView(annotationView);
            }
        }
    }

    @Nullable
    AnnotationView findAnnotationView(@NonNull Annotation annotation) {
        return annotationViews.get(annotation);
    }

    void enableRenderingForAnnotation(@NonNull Annotation annotation) {
        final AnnotationView annotationView = annotationViews.get(annotation);
        if (annotationView != null) annotationView.asView().setVisibility(View.VISIBLE);
    }

    void disableRenderingForAnnotation(@NonNull Annotation annotation) {
        final AnnotationView annotationView = annotationViews.get(annotation);
        if (annotationView != null) annotationView.asView().setVisibility(View.INVISIBLE);
    }

    /** Draws the annotation's view anew; false when the annotation has no view here. */
    boolean refreshAnnotation(@NonNull Annotation annotation, boolean updateBoundingBox) {
        final AnnotationView annotationView = annotationViews.get(annotation);
        if (annotationView == null) return false;
        if (updateBoundingBox) annotationView.refreshBoundingBox();
        annotationView.refresh();
        return true;
    }

    /** Takes the annotation's view out of the overlay (to be edited elsewhere), or null when it has none. */
    @Nullable
    AnnotationView extractAnnotationFromOverlay(@NonNull Annotation annotation) {
        final AnnotationView annotationView = annotationViews.remove(annotation);
        if (annotationView != null) removeView(annotationView.asView());
        return annotationView;
    }

    /** Puts an extracted view back; false when its annotation is gone or already has a view here. */
    boolean returnAnnotationViewToOverlay(@NonNull AnnotationView annotationView) {
        final Annotation annotation = annotationView.getAnnotation();
        if (annotation == null || annotationViews.containsKey(annotation)) return false;
        addAnnotationView(annotation, annotationView);
        return true;
    }

    private void addAnnotationView(@NonNull Annotation annotation, @NonNull AnnotationView annotationView) {
        final View view = annotationView.asView();
        if (!(view.getLayoutParams() instanceof OverlayLayoutParams)) {
            view.setLayoutParams(new OverlayLayoutParams(annotation.getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT));
        }
        annotationViews.put(annotation, annotationView);
        addView(view);
    }

    /** Completes once the views are ready to be shown; the views here draw at once. */
    @NonNull
    Completable onceChildViewsReadyForDisplay() {
        return Completable.complete();
    }

    void onPageRendered() {
        requestLayout();
    }

    void updateView() {
        requestLayout();
    }

    @Override
    public void recycle() {
        removeAnnotations(getAnnotations(), true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        pageLayout.getPdfToViewTransformation(pdfToViewMatrix);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getLayoutParams() instanceof OverlayLayoutParams) {
                final PageRect pageRect = ((OverlayLayoutParams) child.getLayoutParams()).pageRect;
                pageRect.updatePageRect(pdfToViewMatrix);
                final RectF screenRect = pageRect.getScreenRect();
                child.measure(MeasureSpec.makeMeasureSpec((int) screenRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) screenRect.height(), MeasureSpec.EXACTLY));
                child.layout((int) screenRect.left, (int) screenRect.top, (int) screenRect.right, (int) screenRect.bottom);
            }
        }
    }
}
