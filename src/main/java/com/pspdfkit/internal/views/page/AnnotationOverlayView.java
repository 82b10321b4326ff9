/*
 * Keeps a list of overlaid annotations apart from its children. A listed annotation may have no
 * view (not made yet, or taken out by extractAnnotationFromOverlay), and a view may linger after
 * its annotation left until onPageRendered removes it. Views are made and recycled through the
 * coordinator; every child added passes onViewAdded, which applies the hidden state and waits for
 * the view to be ready. onceChildViewsReadyForDisplay completes only when no view is still getting
 * ready and no posted addition is pending. onMeasure and onLayout place each child with
 * OverlayLayoutParams at its page rectangle mapped through the page's PDF-to-view transformation.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lies over the page image and holds the {@link AnnotationView}s of the annotations that are shown
 * outside of it, each laid out at its annotation's place on the page. The
 * {@link AnnotationRenderingCoordinator} decides which annotations these are; the views come from
 * it too. The overlay only shows: touches go to the page beneath.
 */
class AnnotationOverlayView extends ViewGroup {
    @NonNull private final PageLayout pageLayout;
    @NonNull private final AnnotationRenderingCoordinator coordinator;
    /** The annotations shown by the overlay, whether or not their view is a child at the moment. */
    @NonNull private final List<Annotation> annotations = new ArrayList<>();
    /** Annotations whose views are kept hidden. */
    @NonNull private final Set<Annotation> renderingDisabledAnnotations = new HashSet<>();
    /** Views that are removed once the page image shows their annotations again. */
    @NonNull private final List<AnnotationView<?>> viewsToRemoveAfterPageRendering = new ArrayList<>();
    /** Views that don't show their annotation yet. */
    @NonNull private final Set<AnnotationView<?>> viewsNotReady = new HashSet<>();
    /** Those waiting for all views to be ready. */
    @NonNull private final List<CompletableEmitter> readyEmitters = new ArrayList<>();
    /** Additions of views posted to the next loop, not made yet. */
    @NonNull private final List<Runnable> pendingAdditions = new ArrayList<>();
    /**
     * Reused in each measure pass for the page's current PDF-to-view transformation.
     */
    @NonNull private final Matrix pdfToViewMatrix = new Matrix();

    AnnotationOverlayView(@NonNull PageLayout pageLayout, @NonNull AnnotationRenderingCoordinator coordinator) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.coordinator = coordinator;
    }

    /**
     * Shows the annotations too. Their views are made at once when synchronous, else on the next
     * loop of the main thread.
     */
    void addAnnotations(@NonNull List<? extends Annotation> annotationsToAdd, boolean synchronous) {
        final List<Annotation> added = new ArrayList<>();
        for (Annotation annotation : annotationsToAdd) {
            // Annotations already overlaid, and repeats within the given list, are skipped, so
            // added holds each new one once.
            if (!annotations.contains(annotation)) {
                annotations.add(annotation);
                added.add(annotation);
            }
        }
        if (added.isEmpty()) {
            return;
        }
        if (synchronous) {
            addViews(added);
        } else {
            final Runnable addition = new Runnable() {
                @Override
                public void run() {
                    // recycle clears pendingAdditions, so an addition it cancelled that still runs
                    // finds itself gone and does nothing.
                    if (pendingAdditions.remove(this)) {
                        addViews(added);
                        // Readiness waits on pending additions too; with this one done, waiting
                        // callers may now complete.
                        notifyIfReady();
                    }
                }
            };
            pendingAdditions.add(addition);
            post(addition);
        }
    }

    private void addViews(@NonNull List<Annotation> added) {
        for (Annotation annotation : added) {
            // The annotation may have left the overlay before a posted addition ran.
            if (!annotations.contains(annotation) || findAnnotationView(annotation) != null) {
                continue;
            }
            final AnnotationView<?> annotationView = coordinator.createAnnotationView(annotation);
            // A null view leaves the annotation overlaid without a view; refreshAnnotation with
            // addIfMissing tries again.
            if (annotationView != null) {
                addView(annotationView.asView());
            }
        }
    }

    /**
     * Stops showing the annotations. With synchronous, their views go at once; otherwise they stay
     * until the page image has been rendered with the annotations in it ({@link #onPageRendered()}).
     */
    void removeAnnotations(@NonNull List<? extends Annotation> annotationsToRemove, boolean synchronous) {
        for (Annotation annotation : new ArrayList<>(annotationsToRemove)) {
            annotations.remove(annotation);
            // A removed annotation forgets its hidden state, so a later addition shows it.
            renderingDisabledAnnotations.remove(annotation);
            final AnnotationView<?> annotationView = findAnnotationView(annotation);
            if (annotationView == null) {
                continue;
            }
            // When not synchronous the view stays on screen, but findAnnotationView no longer
            // returns it; the contains check keeps each view listed once.
            if (synchronous) {
                removeAndRecycle(annotationView);
            } else if (!viewsToRemoveAfterPageRendering.contains(annotationView)) {
                viewsToRemoveAfterPageRendering.add(annotationView);
            }
        }
    }

    /** Shows exactly these annotations. */
    void setAnnotations(@NonNull List<Annotation> newAnnotations, boolean synchronous) {
        // Example: with A and B overlaid and B and C wanted, A is removed at once whatever
        // synchronous says, B is skipped as already present, and C is added as the flag says.
        final List<Annotation> removed = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (!newAnnotations.contains(annotation)) {
                removed.add(annotation);
            }
        }
        removeAnnotations(removed, true);
        addAnnotations(newAnnotations, synchronous);
    }

    @NonNull
    List<Annotation> getAnnotations() {
        // A copy, so callers can't change the overlay's list.
        return new ArrayList<>(annotations);
    }

    /** Shows the view of the annotation again. */
    void enableRenderingForAnnotation(@NonNull Annotation annotation) {
        renderingDisabledAnnotations.remove(annotation);
        final AnnotationView<?> annotationView = findAnnotationView(annotation);
        if (annotationView != null) {
            annotationView.asView().setVisibility(View.VISIBLE);
        }
    }

    /** Hides the view of the annotation, which is shown elsewhere meanwhile. */
    void disableRenderingForAnnotation(@NonNull Annotation annotation) {
        renderingDisabledAnnotations.add(annotation);
        final AnnotationView<?> annotationView = findAnnotationView(annotation);
        if (annotationView != null) {
            // INVISIBLE keeps the view measured and laid out, so showing it again needs no new
            // layout.
            annotationView.asView().setVisibility(View.INVISIBLE);
        }
    }

    /** The view that shows the annotation in the overlay, or null. */
    @Nullable
    AnnotationView<?> findAnnotationView(@NonNull Annotation annotation) {
        // A view that replaces another is added after it, so the last one is the current one.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            // Views waiting for onPageRendered are passed over, so the replacement added meanwhile
            // is the one found.
            if (child instanceof AnnotationView && annotation.equals(((AnnotationView<?>) child).getAnnotation())
                && !viewsToRemoveAfterPageRendering.contains(child)) {
                return (AnnotationView<?>) child;
            }
        }
        return null;
    }

    /**
     * Draws the annotation anew after it changed; returns whether the overlay has a view for it.
     * With addIfMissing, an overlaid annotation without a view gets one.
     */
    boolean refreshAnnotation(@NonNull Annotation annotation, boolean addIfMissing) {
        final AnnotationView<?> annotationView = findAnnotationView(annotation);
        if (annotationView == null) {
            // Only an annotation still overlaid gets a new view; the result says whether the
            // coordinator made one.
            if (addIfMissing && annotations.contains(annotation)) {
                addViews(java.util.Collections.singletonList(annotation));
                return findAnnotationView(annotation) != null;
            }
            return false;
        }
        // Bounds first, then contents; the view then counts as not ready until its ready callback
        // runs, which holds back onceChildViewsReadyForDisplay.
        annotationView.refreshBoundingBox();
        annotationView.refresh();
        waitUntilReady(annotationView);
        return true;
    }

    /** Takes the view of the annotation out of the overlay, for use elsewhere; the annotation stays overlaid. */
    @Nullable
    AnnotationView<?> extractAnnotationFromOverlay(@NonNull Annotation annotation) {
        final AnnotationView<?> annotationView = findAnnotationView(annotation);
        if (annotationView != null) {
            // removeView runs onViewRemoved, which stops waiting on this view; the annotation
            // stays listed, so findAnnotationView returns null until a view comes back.
            removeView(annotationView.asView());
        }
        return annotationView;
    }

    /** Puts back a view taken out before; false when its annotation is no longer overlaid or already has a view. */
    boolean returnAnnotationViewToOverlay(@NonNull AnnotationView<?> annotationView) {
        final Annotation annotation = annotationView.getAnnotation();
        // A null annotation, one that left the overlay, or one that has a view again (e.g. from
        // refreshAnnotation with addIfMissing) leaves the view with the caller.
        if (annotation == null || !annotations.contains(annotation) || findAnnotationView(annotation) != null) {
            return false;
        }
        // Detached from its current parent first, since a view can have only one parent.
        if (annotationView.asView().getParent() instanceof ViewGroup) {
            ((ViewGroup) annotationView.asView().getParent()).removeView(annotationView.asView());
        }
        // Refreshed before adding, so the view is placed by the annotation's current bounding box.
        annotationView.refreshBoundingBox();
        addView(annotationView.asView());
        return true;
    }

    /** Completes on the main thread once every view shows its annotation. */
    @NonNull
    Completable onceChildViewsReadyForDisplay() {
        return Completable.create(emitter -> {
            // Each subscriber is kept until completion; with nothing pending it completes at once.
            readyEmitters.add(emitter);
            notifyIfReady();
        });
    }

    /** The page image was rendered: views waiting for it are removed. */
    void onPageRendered() {
        // Iterates a copy because removeAndRecycle removes each view from the list.
        for (AnnotationView<?> annotationView : new ArrayList<>(viewsToRemoveAfterPageRendering)) {
            removeAndRecycle(annotationView);
        }
        viewsToRemoveAfterPageRendering.clear();
    }

    /** Places the views anew, after the page moved or was zoomed; runs inside layout passes too. */
    void updateView() {
        // Measures with exact specs at the current size and lays out at the current bounds, which
        // runs onMeasure and onLayout now instead of waiting for a layout request.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /** Lets go of all views and annotations. */
    void recycle() {
        // Posted additions are cancelled and their list cleared, so one that still runs does
        // nothing.
        for (Runnable addition : pendingAdditions) {
            removeCallbacks(addition);
        }
        pendingAdditions.clear();
        annotations.clear();
        renderingDisabledAnnotations.clear();
        viewsToRemoveAfterPageRendering.clear();
        // Children are handed back to the coordinator before removeAllViews detaches them.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child instanceof AnnotationView) {
                coordinator.recycleAnnotationView((AnnotationView<?>) child);
            }
        }
        removeAllViews();
        // removeAllViews calls onViewRemoved for each child; emitters not completed by then are
        // dropped without completing.
        viewsNotReady.clear();
        readyEmitters.clear();
    }

    private void removeAndRecycle(@NonNull AnnotationView<?> annotationView) {
        viewsToRemoveAfterPageRendering.remove(annotationView);
        removeView(annotationView.asView());
        coordinator.recycleAnnotationView(annotationView);
    }

    private void waitUntilReady(@NonNull AnnotationView<?> annotationView) {
        viewsNotReady.add(annotationView);
        // The callback gets the view that became ready and ends the wait on it.
        annotationView.addOnReadyForDisplayCallback(readyView -> {
            viewsNotReady.remove(readyView);
            notifyIfReady();
        });
    }

    private void notifyIfReady() {
        // Example: with two views not ready and one posted addition, emitters complete only after
        // both callbacks and the addition have run.
        if (!viewsNotReady.isEmpty() || !pendingAdditions.isEmpty()) {
            return;
        }
        // Copied and cleared before completing, so an emitter added from within onComplete isn't
        // touched by this loop.
        final List<CompletableEmitter> emitters = new ArrayList<>(readyEmitters);
        readyEmitters.clear();
        for (CompletableEmitter emitter : emitters) {
            emitter.onComplete();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AnnotationView) {
            final AnnotationView<?> annotationView = (AnnotationView<?>) child;
            final Annotation annotation = annotationView.getAnnotation();
            // Visibility is set on every addition, so a view put back or made anew keeps its
            // annotation's hidden state.
            child.setVisibility(annotation != null && renderingDisabledAnnotations.contains(annotation) ? View.INVISIBLE : View.VISIBLE);
            waitUntilReady(annotationView);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof AnnotationView) {
            // A removed view no longer holds back readiness.
            viewsNotReady.remove(child);
            notifyIfReady();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Never takes a touch: children get none, and the event goes on to the views beneath.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // The matrix is read once per pass and applied to every child's page rectangle.
        pageLayout.getPdfToViewTransformation(pdfToViewMatrix);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getLayoutParams() instanceof OverlayLayoutParams) {
                final OverlayLayoutParams params = (OverlayLayoutParams) child.getLayoutParams();
                params.pageRect.updatePageRect(pdfToViewMatrix);
                // Each child gets exactly its mapped size, rounded: a screen rect 100.4 wide and
                // 50.6 high measures 100 by 51; children without OverlayLayoutParams aren't
                // measured here.
                child.measure(MeasureSpec.makeMeasureSpec(Math.round(params.pageRect.screenRect.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(params.pageRect.screenRect.height()), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getLayoutParams() instanceof OverlayLayoutParams) {
                final OverlayLayoutParams params = (OverlayLayoutParams) child.getLayoutParams();
                // Left and top are rounded too, and the child keeps the size measured in
                // onMeasure.
                final int left = Math.round(params.pageRect.screenRect.left);
                final int top = Math.round(params.pageRect.screenRect.top);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
