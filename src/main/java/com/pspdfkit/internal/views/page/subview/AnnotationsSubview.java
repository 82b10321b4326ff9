/*
 * Loads a page's annotations asynchronously whenever the view is bound or an annotation on that
 * page is updated, keeps the full list for hit testing, and turns the rendered link annotations
 * into drawables that are drawn over the page and kept aligned with the PDF-to-view matrix.
 * Touches go through an inner gesture receiver: down, up and cancel track one touched drawable for
 * its pressed state, while tap and long press find an annotation, convert the touch point to PDF
 * coordinates and hand both points to the listeners. The drawable list is guarded by locking on
 * the list itself, and the shared matrix is refreshed from the page view before each use. The view
 * must be bound before any load, because loading without state throws.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.AnnotationDrawable;
import com.pspdfkit.internal.annotations.drawing.LinkAnnotationDrawable;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationsSubview extends PageView.Subview implements AnnotationProvider.OnAnnotationUpdatedListener {
    /**
     * Drawables currently shown on the page. A finished load replaces them in one step on the main
     * thread; drawing, repositioning, hit testing and recycling all lock on this list before
     * touching it.
     */
    final List<AnnotationDrawable> annotationDrawables = new ArrayList();
    private final ActionResolver actionResolver;
    /**
     * Every annotation from the latest load, not only links. It is null until the first result
     * arrives and is reset to null when each load starts, so hit-detector lookups find nothing
     * while a load is pending.
     */
    private List<Annotation> annotations;
    /**
     * Pending load. It is disposed before a new load starts and on recycle, so an older result
     * cannot overwrite a newer one or arrive on a recycled page.
     */
    private Disposable annotationsDisposable;
    private final AnnotationHitDetector annotationHitDetector;
    /**
     * Copied from the configuration at construction, so later changes to that collection are not
     * seen here.
     */
    private final ArrayList<AnnotationType> excludedAnnotationTypes;
    private final GestureReceiver gestureReceiver = new AnnotationSubviewGestureReceiver();
    private final boolean isVideoPlaybackEnabled;
    private final OnAnnotationClickListener onAnnotationClickListener;
    private final OnAnnotationLongPressListener onAnnotationLongPressListener;
    /**
     * Scratch matrix shared by updateView and the gesture handlers; each caller refills it from
     * the page view right before reading it.
     */
    private final Matrix pageToViewMatrix = new Matrix();

    /**
     * If this returns true, the tapped drawable's own onTap is skipped.
     */
    public interface OnAnnotationClickListener {
        boolean onAnnotationClicked(AnnotationsSubview annotationsSubview, Annotation annotation, MotionEvent motionEvent, PointF pdfPoint, PointF viewPoint);
    }

    /**
     * The result is passed straight back as the receiver's onLongPress result.
     */
    public interface OnAnnotationLongPressListener {
        boolean onAnnotationLongPress(AnnotationsSubview annotationsSubview, Annotation annotation, MotionEvent motionEvent, PointF pdfPoint, PointF viewPoint);
    }

    /**
     * Only updates trigger a reload; created annotations are not loaded here.
     */
    public void onAnnotationCreated(Annotation annotation) {
    }

    public void onAnnotationZOrderChanged(int pageIndex, List<Annotation> oldOrder, List<Annotation> newOrder) {
    }

    public AnnotationsSubview(PageView pageView, ActionResolver actionResolver, OnAnnotationClickListener onAnnotationClickListener, OnAnnotationLongPressListener onAnnotationLongPressListener, PdfConfiguration pdfConfiguration, AnnotationHitDetector annotationHitDetector) {
        super(pageView);
        this.actionResolver = actionResolver;
        this.onAnnotationClickListener = onAnnotationClickListener;
        this.onAnnotationLongPressListener = onAnnotationLongPressListener;
        this.isVideoPlaybackEnabled = pdfConfiguration.isVideoPlaybackEnabled();
        this.excludedAnnotationTypes = new ArrayList(pdfConfiguration.getExcludedAnnotationTypes());
        this.annotationHitDetector = annotationHitDetector;
    }

    /**
     * Used both when choosing drawables and before calling listeners, so an excluded or
     * non-rendered annotation gets neither a drawable nor a callback.
     */
    private boolean isRendered(Annotation annotation) {
        if (this.excludedAnnotationTypes.contains(annotation.getType())) {
            return false;
        }
        return PresentationUtils.isAnnotationRendered(annotation);
    }

    /**
     * Each bind starts a fresh load for the newly bound page.
     */
    public void bind(PageLayout.State state) {
        super.bind(state);
        loadAnnotations();
    }

    private void loadAnnotations() {
        if (this.state != null) {
            this.annotationsDisposable = RxJavaUtils.safelyDispose(this.annotationsDisposable);
            this.annotations = null;
            // doOnNext stores the whole page list before filtering, so hit testing can still find
            // non-link annotations even though only link drawables are built.
            this.annotationsDisposable = this.state.getDocument().getAnnotationProvider().getAnnotationsAsync(this.state.getPageIndex()).doOnNext(list -> this.annotations = list
            ).flatMap(list -> Observable.fromIterable(list)
            ).filter(annotation -> {
                // Only rendered link annotations pass; everything else yields no drawable.
                if (!this.isRendered(annotation) || annotation.getType() != AnnotationType.LINK) {
                    return false;
                }
                LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
                // Video links are skipped when video playback is disabled.
                if (!this.isVideoPlaybackEnabled && (linkAnnotation.getAction() instanceof UriAction)) {
                    UriAction uriAction = (UriAction) linkAnnotation.getAction();
                    // A URI action with a null URI is kept.
                    if (uriAction.getUri() != null) {
                        // With video playback disabled, a link whose URI parses as a video URI is
                        // dropped; any other URI passes.
                        return !MediaUri.parse(uriAction.getUri()).isVideoUri();
                    }
                }
                return true;
            }).map(annotation -> {
                if (annotation.getType() == AnnotationType.LINK) {
                    return new LinkAnnotationDrawable((LinkAnnotation) annotation, this.actionResolver);
                }
                return new AnnotationDrawable(annotation);
            }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                PdfLog.d("PSPDFKit.PdfView", "Link annotations retrieved.");
                synchronized (this.annotationDrawables) {
                    this.annotationDrawables.clear();
                    this.annotationDrawables.addAll(list);
                }
                // The new drawables are positioned with the current matrix before the invalidate
                // makes them draw.
                this.updateView();
                this.pageView.invalidate();
            }, throwable -> PdfLog.e("PSPDFKit.PdfView", throwable, "Exception while retrieving link annotations."));
            return;
        }
        throw new IllegalStateException("Trying to load the annotations in AnnotationsSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
    }

    public void recycle() {
        super.recycle();
        this.annotationsDisposable = RxJavaUtils.safelyDispose(this.annotationsDisposable);
        synchronized (this.annotationDrawables) {
            this.annotationDrawables.clear();
        }
    }

    /**
     * Returns true only when at least one drawable exists.
     */
    public boolean draw(Canvas canvas) {
        boolean drawn = false;
        synchronized (this.annotationDrawables) {
            int size = this.annotationDrawables.size();
            if (size > 0) {
                drawn = true;
                for (AnnotationDrawable annotationDrawable : this.annotationDrawables) {
                    annotationDrawable.draw(this.pageView.getContext(), canvas);
                }
            }
        }
        return drawn;
    }

    /**
     * Recomputes the PDF-to-view matrix and passes it to every drawable while holding the list
     * lock.
     */
    public void updateView() {
        synchronized (this.annotationDrawables) {
            this.pageView.getPdfToPageViewTransformation(this.pageToViewMatrix);
            for (AnnotationDrawable annotationDrawable : this.annotationDrawables) {
                annotationDrawable.updateDisplay(this.pageToViewMatrix);
            }
        }
    }

    public GestureReceiver getGestureReceiver() {
        return this.gestureReceiver;
    }

    /**
     * Reloads the whole page whenever any annotation on the bound page changes.
     */
    public void onAnnotationUpdated(Annotation annotation) {
        if (this.state != null && this.state.getPageIndex() == annotation.getPageIndex()) {
            loadAnnotations();
        }
    }

    /**
     * Removal does not trigger a reload.
     */
    public void onAnnotationRemoved(Annotation annotation) {
    }

    private class AnnotationSubviewGestureReceiver extends SimpleGestureReceiver {
        private static final long LARGER_AREA_HIGHLIGHT_DELAY_MS = 100L;
        private static final int SMALL_AREA_HEIGHT_DP = 64;
        private static final int SMALL_AREA_WIDTH_DP = 128;
        /**
         * Drawable pressed by the current gesture; set on down and cleared on up or cancel.
         */
        private AnnotationDrawable touchedAnnotationDrawable;

        /**
         * Returns null until an annotation list has loaded; otherwise it asks the hit detector,
         * using a freshly refreshed matrix.
         */
        private Annotation getTouchedAnnotation(MotionEvent event) {
            if (AnnotationsSubview.this.annotations == null) {
                return null;
            }
            AnnotationsSubview.this.pageView.getPdfToPageViewTransformation(AnnotationsSubview.this.pageToViewMatrix);
            return AnnotationsSubview.this.annotationHitDetector.getTouchedAnnotation(event, AnnotationsSubview.this.pageToViewMatrix);
        }

        /**
         * Returns the first drawable whose screen rect, after ViewUtils.ensureTouchableRect,
         * contains the touch truncated to whole pixels, so list order decides overlapping links.
         */
        private AnnotationDrawable getTouchedAnnotationDrawable(MotionEvent event) {
            synchronized (AnnotationsSubview.this.annotationDrawables) {
                for (AnnotationDrawable annotationDrawable : AnnotationsSubview.this.annotationDrawables) {
                    RectF screenRect = annotationDrawable.getPagePosition().getScreenRect();
                    if (ViewUtils.ensureTouchableRect(AnnotationsSubview.this.pageView.getContext(), screenRect).contains((int) event.getX(), (int) event.getY())) {
                        return annotationDrawable;
                    }
                }
                return null;
            }
        }

        @Override
        public boolean isInterestedInLongPress(MotionEvent event) {
            // Long press is claimed only when the down event landed on a drawable.
            return this.touchedAnnotationDrawable != null;
        }

        @Override
        public boolean isInterestedInTap(MotionEvent event) {
            // Tap interest relies only on the hit detector, not on the drawable rects.
            return getTouchedAnnotation(event) != null;
        }

        @Override
        public void onCancel(MotionEvent event) {
            // Clears the pressed state and redraws without it.
            if (this.touchedAnnotationDrawable != null) {
                this.touchedAnnotationDrawable.onTouchReset();
                this.touchedAnnotationDrawable = null;
                AnnotationsSubview.this.pageView.postInvalidate();
            }
        }

        @Override
        public void onDown(MotionEvent event) {
            // Resets any previous drawable in case no up or cancel arrived for it.
            if (this.touchedAnnotationDrawable != null) {
                this.touchedAnnotationDrawable.onTouchReset();
            }
            this.touchedAnnotationDrawable = getTouchedAnnotationDrawable(event);
            if (this.touchedAnnotationDrawable != null) {
                this.touchedAnnotationDrawable.onTouchDown();
                // The page rect is refreshed before the screen rect is read, so the size check
                // uses the current transformation.
                AnnotationsSubview.this.pageView.getPdfToPageViewTransformation(AnnotationsSubview.this.pageToViewMatrix);
                this.touchedAnnotationDrawable.getPagePosition().updatePageRect(AnnotationsSubview.this.pageToViewMatrix);
                RectF screenRect = this.touchedAnnotationDrawable.getPagePosition().getScreenRect();
                // Larger areas are highlighted with a short delay.
                boolean isLargerArea = screenRect.height() > ViewUtils.dpToPx(AnnotationsSubview.this.pageView.getContext(), SMALL_AREA_HEIGHT_DP)
                        && screenRect.width() > ViewUtils.dpToPx(AnnotationsSubview.this.pageView.getContext(), SMALL_AREA_WIDTH_DP);
                // If 64 dp and 128 dp convert to 128 px and 256 px, a 300 by 200 px link is
                // larger, so its highlight redraw waits 100 ms; a 300 by 100 px link is redrawn at
                // once.
                AnnotationsSubview.this.pageView.postInvalidateDelayed(isLargerArea ? LARGER_AREA_HIGHLIGHT_DELAY_MS : 0L);
            }
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            // A drawable hit wins; only without one is the hit detector consulted.
            AnnotationDrawable annotationDrawable = getTouchedAnnotationDrawable(event);
            Annotation annotation = annotationDrawable != null ? annotationDrawable.getAnnotation() : getTouchedAnnotation(event);
            if (annotation == null) {
                return false;
            }
            PointF viewPoint = new PointF(event.getX(), event.getY());
            // Starts as a copy of the view point and is converted to PDF coordinates in place
            // below.
            PointF pdfPoint = new PointF(viewPoint.x, viewPoint.y);
            AnnotationsSubview.this.pageView.getPdfToPageViewTransformation(AnnotationsSubview.this.pageToViewMatrix);
            TransformationUtils.convertViewPointToPdfPoint(pdfPoint, AnnotationsSubview.this.pageToViewMatrix);
            // Non-rendered annotations get no long-press callback and the press is not consumed.
            if (AnnotationsSubview.this.isRendered(annotation)) {
                return AnnotationsSubview.this.onAnnotationLongPressListener.onAnnotationLongPress(AnnotationsSubview.this, annotation, event, pdfPoint, viewPoint);
            }
            return false;
        }

        @Override
        public boolean onTap(MotionEvent event) {
            // Same lookup and coordinate conversion as onLongPress.
            AnnotationDrawable annotationDrawable = getTouchedAnnotationDrawable(event);
            Annotation annotation = annotationDrawable != null ? annotationDrawable.getAnnotation() : getTouchedAnnotation(event);
            if (annotation == null) {
                return false;
            }
            PointF viewPoint = new PointF(event.getX(), event.getY());
            PointF pdfPoint = new PointF(viewPoint.x, viewPoint.y);
            AnnotationsSubview.this.pageView.getPdfToPageViewTransformation(AnnotationsSubview.this.pageToViewMatrix);
            TransformationUtils.convertViewPointToPdfPoint(pdfPoint, AnnotationsSubview.this.pageToViewMatrix);
            // The drawable handles the tap itself unless the click listener consumed it.
            boolean handled = AnnotationsSubview.this.isRendered(annotation)
                    && AnnotationsSubview.this.onAnnotationClickListener.onAnnotationClicked(AnnotationsSubview.this, annotation, event, pdfPoint, viewPoint);
            // The drawable acts on the tap only when one was hit and either the listener returned
            // false or the annotation is not rendered.
            if (!handled && annotationDrawable != null) {
                annotationDrawable.onTap();
            }
            // The result is false whether or not the tap was handled.
            return false;
        }

        @Override
        public void onUp(MotionEvent event) {
            // Ends the pressed state and redraws the page without it.
            if (this.touchedAnnotationDrawable != null) {
                this.touchedAnnotationDrawable.onTouchUp();
                this.touchedAnnotationDrawable = null;
                AnnotationsSubview.this.pageView.postInvalidate();
            }
        }
    }
}
