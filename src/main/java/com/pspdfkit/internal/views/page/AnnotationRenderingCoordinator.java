/*
 * Decides, for one page, which annotations are drawn into the page bitmap and which are shown as
 * live views in an overlay view above it, and keeps page render flags in step so an overlay
 * annotation is switched off in the bitmap. After onBindToPage supplies the page state,
 * annotations are loaded asynchronously and filtered through isAnnotationOverlayEnabled. The
 * filtered annotations go to the overlay while per-type and per-annotation page flags are updated,
 * and refreshPageRendering then chains the overlay readiness wait, bitmap cache invalidation, page
 * re-render and listener callbacks. Enable/disable calls, explicit overlay lists and annotation
 * updates feed this same pipeline, and views can be extracted from the overlay for editing and
 * later returned or recycled. Async work is collected in one CompositeDisposable that recycle
 * clears, and methods that read the page state throw until onBindToPage has run.
 */
package com.pspdfkit.internal.views.page;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.annotations.RenderedMarkupAnnotationView;
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * A class that coordinates the page rendering and displaying of annotations.
 * Annotations are displayed on the PDF page using a {@link AnnotationOverlayView}. Most user interaction with
 * annotations happens through interaction with an {@link AnnotationView} that is displayed on top of the {@link AnnotationOverlayView}.
 */
public class AnnotationRenderingCoordinator implements Recyclable {

    /**
     * Debounce window for page re-rendering after overlay annotation updates. Each update restarts
     * the timer, so updates at 0, 60 and 130 ms produce one re-render at about 230 ms that covers
     * all three annotations.
     */
    private static final int ANNOTATION_REFRESH_DELAY_MS = 100;

    /**
     * Origin of an explicit overlay request. USER lists come from setOverlaidAnnotations and
     * INTERNAL ones from addAnnotationToOverlay/removeAnnotationFromOverlay; keeping them apart
     * means replacing the USER list leaves internally added annotations in place.
     */
    private enum OverlayType {
        USER,
        INTERNAL
    }

    /**
     * Annotations switched off through disableRenderingForAnnotation. Together with the
     * configuration-excluded types, this list decides isExcludedFromRendering; the contains guard
     * in disableRenderingForAnnotation keeps each annotation in it at most once.
     */
    private final List<Annotation> annotationsExcludedFromRendering = new ArrayList<>();

    /* Indicates whether annotationsExcludedFromRendering have any annotations that are rendered on a page bitmap and need re-rendering. */
    private boolean annotationsExcludedFromRenderingDirty;

    /* Annotation views that were extracted from the overlay. */
    private final List<AnnotationView> extractedAnnotationViews = new ArrayList<>();

    /**
     * A list of annotation types for which overlay should be used.
     */
    private final EnumSet<AnnotationType> overlayAnnotationTypes = EnumSet.noneOf(AnnotationType.class);

    /**
     * Annotations that were explicitly added to the {@link AnnotationOverlayView}, grouped by the origin of the request.
     */
    private final Map<OverlayType, List<Annotation>> overlayAnnotationsRepository = new HashMap<>();

    /* A list of excluded annotations that never get rendered in an overlay view. */
    private final List<Annotation> annotationsExcludedFromOverlay = new ArrayList<>();

    /* These annotation types will never be rendered.  */
    private final EnumSet<AnnotationType> excludedAnnotationTypes;

    /**
     * Created once in the constructor and reused across page bindings; onBindToPage attaches it to
     * the page layout and recycle detaches it.
     */
    final AnnotationOverlayView annotationOverlayView;

    /**
     * Holds the subscriptions this coordinator starts, so recycle can cancel pending loads, timers
     * and renders in one call.
     */
    private final CompositeDisposable coordinatorDisposables = new CompositeDisposable();
    /**
     * False until the first page render after binding finishes. While false, overlay views are
     * added synchronously and overlay membership changes only wait for overlay readiness instead
     * of requesting a page re-render.
     */
    private boolean initialPageRendered = false;

    /**
     * Overlay annotations updated during the current debounce window; the delayed refresh
     * re-renders the page for them and clears the list once that render completes.
     */
    private final List<Annotation> dirtyAnnotationsToRefresh = new ArrayList<>();
    private Disposable dirtyAnnotationsRefreshDisposable;
    /**
     * Subscription of the latest full overlay reload started by refreshAnnotationOverlay; while it
     * has not finished, onAnnotationUpdated restarts the reload instead of patching a single
     * annotation.
     */
    private Disposable refreshPageRenderingDisposable;

    private final PageLayout pageLayout;
    private OnPageUpdatedDispatcher pageUpdatedDispatcher;
    /**
     * Render state of the bound page, set by onBindToPage; getState refuses access while it is
     * null.
     */
    private PageLayout.State state;

    /**
     * Annotations that enableRenderingForAnnotation must skip; non-empty only while
     * executeAndPreserveRenderingDisabledAnnotations runs its runnable.
     */
    private List<? extends Annotation> annotationsToBeKeptExcludedFromPageRendering = Collections.emptyList();

    private final AnnotationViewsFactory annotationViewsFactory;

    public interface OnPageRenderedListener {

        void onPageRendered();
    }

    AnnotationOverlayView getAnnotationOverlayView() {
        return annotationOverlayView;
    }

    /**
     * Excluded types come from the configuration and stay fixed for this coordinator's lifetime.
     * Overlay types start from the defaults and can be replaced later. The overlay view is given
     * this coordinator as a back-reference.
     */
    AnnotationRenderingCoordinator(
        @NonNull final PageLayout pageLayout, @NonNull final PdfConfiguration configuration, AnnotationViewsFactory annotationViewsFactory) {
        this.pageLayout = pageLayout;
        excludedAnnotationTypes = ConfigurationUtils.getExcludedAnnotationTypes(configuration);
        this.annotationViewsFactory = annotationViewsFactory;

        overlayAnnotationTypes.addAll(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);

        annotationOverlayView = new AnnotationOverlayView(pageLayout, this);
    }

    /**
     * Paths that touch page render flags, the document or the page index go through here, so
     * calling them before onBindToPage fails with IllegalStateException rather than a null
     * dereference.
     */
    @NonNull
    private PageLayout.State getState() {
        if (state == null) {
            throw new IllegalStateException("State can only be accessed after the page has been bound using bindPage().");
        }
        return state;
    }

    /**
     * Checks attached annotations so the page-updated dispatcher is notified when one of them
     * changed, but does not force a re-render of a page that is not visible to the user.
     */
    public void refreshRenderingForAnnotations(
        @NonNull final List<? extends Annotation> annotations, final boolean addToOverlay, @Nullable final OnPageRenderedListener listener) {
        refreshRenderingForAnnotations(annotations, addToOverlay, true, false, listener);
    }

    public void enableRenderingForAnnotation(@NonNull final Annotation annotation) {
        // No-op for annotations that were never disabled, or that
        // executeAndPreserveRenderingDisabledAnnotations is currently holding disabled.
        if (annotationsToBeKeptExcludedFromPageRendering.contains(annotation) || !annotationsExcludedFromRendering.contains(annotation)) {
            return;
        }

        annotationsExcludedFromRendering.remove(annotation);

        // Overlay annotations are shown again through their overlay view. Other annotations are
        // re-enabled in the page state, and the page is marked dirty so the next refresh
        // re-renders the bitmap even if no annotation in its list counts as rendered.
        if (isAnnotationOverlayEnabled(annotation)) {
            annotationOverlayView.enableRenderingForAnnotation(annotation);
        } else {
            getState().enableRenderingForAnnotation(annotation);
            annotationsExcludedFromRenderingDirty = true;
        }
    }

    /**
     * Toggles each annotation first and then runs one forced page refresh for the whole list, so n
     * annotations cost one re-render instead of n.
     */
    public void enableRenderingForAnnotations(
        @NonNull final List<? extends Annotation> annotations, @Nullable final OnPageRenderedListener listener) {
        for (final Annotation annotation : annotations) {
            enableRenderingForAnnotation(annotation);
        }
        refreshPageLayoutRenderingForAnnotations(annotations, listener);
    }

    /**
     * Runs {@code runnable} while keeping {@code annotations} excluded from page rendering.
     *
     * @param annotations annotations which should remain disabled from rendering
     * @param runnable    runnable that can enable/disable arbitrary list of annotations, keeping {@code annotations} disabled
     */
    public void executeAndPreserveRenderingDisabledAnnotations(@NonNull final List<? extends Annotation> annotations, @NonNull final Runnable runnable) {
        // The list is only consulted during the synchronous run of the runnable; afterwards it is
        // reset to empty so later enable calls are unaffected.
        annotationsToBeKeptExcludedFromPageRendering = annotations;
        runnable.run();
        annotationsToBeKeptExcludedFromPageRendering = Collections.emptyList();
    }

    /**
     * Mirror of enableRenderingForAnnotation. An already disabled annotation is ignored, an
     * overlay annotation is hidden in its overlay view, and any other one is removed from the page
     * state with the page marked dirty for re-rendering.
     */
    public void disableRenderingForAnnotation(@NonNull final Annotation annotation) {
        if (annotationsExcludedFromRendering.contains(annotation)) {
            return;
        }
        annotationsExcludedFromRendering.add(annotation);

        if (isAnnotationOverlayEnabled(annotation)) {
            annotationOverlayView.disableRenderingForAnnotation(annotation);
        } else {
            getState().disableRenderingForAnnotation(annotation);
            annotationsExcludedFromRenderingDirty = true;
        }
    }

    /**
     * Disables every annotation, then requests a single forced page refresh covering the list.
     */
    public void disableRenderingForAnnotations(@NonNull final List<? extends Annotation> annotations, @Nullable final OnPageRenderedListener listener) {
        for (final Annotation annotation : annotations) {
            disableRenderingForAnnotation(annotation);
        }
        refreshPageLayoutRenderingForAnnotations(annotations, listener);
    }

    /**
     * The Single has no scheduler, so the reorder runs at once on the calling thread and brings
     * overlay views to the front in the new document order. The page bitmap is then re-rendered
     * with attached annotations checked and rendering forced.
     */
    public void onAnnotationZOrderChanged(final List<Annotation> oldDocumentAnnotations, final List<Annotation> newDocumentAnnotations) {
        coordinatorDisposables.add(Single.just(newDocumentAnnotations).doOnSuccess(refreshAnnotationOrder()).subscribe());
        refreshRenderingForAnnotations(newDocumentAnnotations, false, true, true, null);
    }

    /**
     * Looks in the overlay first, then among the views extracted for editing. Extracted views are
     * matched by identity, not equals, and null is returned when neither holds a view.
     */
    public AnnotationView findAnnotationView(@NonNull final Annotation annotation) {
        final AnnotationView overlayView = annotationOverlayView.findAnnotationView(annotation);
        if (overlayView != null) {
            return overlayView;
        }
        for (final AnnotationView extractedAnnotationView : extractedAnnotationViews) {
            if (annotation == extractedAnnotationView.getAnnotation()) {
                return extractedAnnotationView;
            }
        }
        return null;
    }

    /**
     * Checks run in a fixed order and the first match wins. Exclusion from the overlay beats
     * everything; zero-size bounds and text flagged by isAutoCadShxText then rule the overlay out;
     * only after that do signatures, overlay types and the USER or INTERNAL lists turn it on. For
     * example, a signature whose box is 0 wide returns false, because the bounds test comes before
     * the signature test.
     */
    public boolean isAnnotationOverlayEnabled(@NonNull Annotation annotation) {
        if (annotationsExcludedFromOverlay.contains(annotation)) {
            return false;
        }

        final RectF bounds = annotation.getBoundingBox();

        if (bounds.width() == 0f || bounds.height() == 0f) {
            return false;
        }

        if (PresentationUtils.isAutoCadShxText(annotation)) {
            return false;
        }

        if (annotation.isSignature()) {
            return true;
        }

        if (isAnnotationOverlayEnabled(annotation.getType())) {
            return true;
        }

        for (final List<Annotation> overlayAnnotations : overlayAnnotationsRepository.values()) {
            if (overlayAnnotations != null && overlayAnnotations.contains(annotation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type-only check against the configured overlay types; it ignores per-annotation lists and
     * exclusions.
     */
    boolean isAnnotationOverlayEnabled(final AnnotationType annotationType) {
        return overlayAnnotationTypes.contains(annotationType);
    }

    /**
     * True only when the annotation is neither excluded by configured type nor explicitly
     * disabled, and PresentationUtils also reports it as rendered.
     */
    public boolean isRendered(@NonNull final Annotation annotation) {
        return !isExcludedFromRendering(annotation) && PresentationUtils.isAnnotationRendered(annotation);
    }

    /**
     * Updates for other pages are ignored. A selected annotation that can be extracted is
     * refreshed in the selection layer, and an overlay annotation is patched in place. Anything
     * else lives in the bitmap and needs a full page re-render.
     */
    void onAnnotationUpdated(@NonNull final Annotation updatedAnnotation) {
        if (updatedAnnotation.getPageIndex() != getState().getPageIndex()) {
            return;
        }

        if (pageLayout.getPageEditor().getSelectedAnnotations().contains(updatedAnnotation)
            && PageEditor.isAnnotationExtractableToSelectionLayout(updatedAnnotation)) {
            pageLayout.getPageEditor().refreshSelectedAnnotationView(updatedAnnotation);
        } else {
            if (isAnnotationOverlayEnabled(updatedAnnotation)) {
                // A full overlay reload is still in progress, so it is restarted and reloads the
                // page's annotations, including the updated one.
                if (refreshPageRenderingDisposable != null && !refreshPageRenderingDisposable.isDisposed()) {
                    refreshAnnotationOverlay();
                } else {
                    // Keeps the updated annotation out of the bitmap so it is not drawn both on
                    // the page and in its overlay view.
                    if (!getState().isAnnotationExcludedFromRendering(updatedAnnotation)) {
                        getState().disableRenderingForAnnotation(updatedAnnotation);
                    }

                    // When refreshAnnotation returns true, the annotation is queued. The previous
                    // timer is disposed so the 100 ms delay restarts, and the listener clears the
                    // queue after the batched re-render completes.
                    if (annotationOverlayView.refreshAnnotation(updatedAnnotation, false)) {
                        dirtyAnnotationsToRefresh.add(updatedAnnotation);
                        dirtyAnnotationsRefreshDisposable = RxJavaUtils.safelyDispose(dirtyAnnotationsRefreshDisposable);
                        dirtyAnnotationsRefreshDisposable = Completable
                            .timer(ANNOTATION_REFRESH_DELAY_MS, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> refreshPageLayoutRenderingForAnnotations(dirtyAnnotationsToRefresh, dirtyAnnotationsToRefresh::clear));
                        coordinatorDisposables.add(dirtyAnnotationsRefreshDisposable);
                    }
                }
            } else {
                // Non-overlay annotations are drawn only in the page bitmap, so the whole page is
                // re-rendered.
                pageLayout.refreshRendering(null);
            }
        }
    }

    /** Adds the annotation to an overlay. The render state of the annotation in a page layer is synced with the added status. */
    public void addAnnotationToOverlay(
        @NonNull final Annotation annotation, final boolean synchronous, @Nullable final OnPageRenderedListener listener) {
        // Uses the INTERNAL list and requests page rendering, so the annotation is removed from
        // the bitmap once its overlay view is ready.
        addAnnotationsToOverlay(OverlayType.INTERNAL, Collections.singletonList(annotation), synchronous, true, listener);
    }

    /**
     * Removes the annotation from the overlay. The render state of the annotation in a page layer is synced with the removed status.
     * The annotation may remain non-rendered on the page layer.
     */
    public void removeAnnotationFromOverlay(@NonNull final Annotation annotation, @Nullable final OnPageRenderedListener listener) {
        // Uses the INTERNAL list. If the annotation is still overlay-enabled for another reason,
        // such as its type or the USER list, it stays in the overlay.
        removeAnnotationsFromOverlay(OverlayType.INTERNAL, Collections.singletonList(annotation), true, listener);
    }

    /**
     * Adds to the list of the given origin. Overlay status is tested before the annotation joins
     * the list, because afterwards isAnnotationOverlayEnabled would be true for it; this way only
     * annotations newly entering the overlay get views and are disabled on the page. Passing the
     * stored list itself is a no-op.
     */
    private void addAnnotationsToOverlay(
        @NonNull final OverlayType overlayType,
        @NonNull final List<? extends Annotation> annotations,
        final boolean synchronous,
        final boolean withPageRendering,
        @Nullable final OnPageRenderedListener listener) {
        final List<Annotation> overlayAnnotations = getOverlayAnnotations(overlayType);
        if (overlayAnnotations == annotations) {
            return;
        }
        final List<Annotation> addedAnnotations = new ArrayList<>();
        for (final Annotation annotation : annotations) {
            if (!overlayAnnotations.contains(annotation)) {
                if (!isAnnotationOverlayEnabled(annotation)) {
                    addedAnnotations.add(annotation);
                }
                overlayAnnotations.add(annotation);
            }
        }
        if (!addedAnnotations.isEmpty()) {
            for (final Annotation annotation : addedAnnotations) {
                getState().disableRenderingForAnnotation(annotation);
            }
            annotationOverlayView.addAnnotations(addedAnnotations, synchronous);
            if (withPageRendering) {
                // After the first page render, a page re-render is requested; before it only the
                // overlay readiness is awaited.
                refreshPageRendering(initialPageRendered, false, true, listener);
            }
        }
    }

    /**
     * Removes from the list of the given origin. Only annotations that are no longer
     * overlay-enabled afterwards leave the overlay view and are re-enabled on the page. For
     * example, an annotation removed from the INTERNAL list stays in the overlay when its type is
     * an overlay type.
     */
    private void removeAnnotationsFromOverlay(
        @NonNull final OverlayType overlayType,
        @NonNull final List<? extends Annotation> annotations,
        final boolean withPageRendering,
        @Nullable final OnPageRenderedListener listener) {
        final List<Annotation> overlayAnnotations = getOverlayAnnotations(overlayType);
        final List<Annotation> removedAnnotations = new ArrayList<>();
        if (overlayAnnotations == annotations) {
            // The given list is the stored one, so copy it before clearing.
            final List<Annotation> previousOverlayAnnotations = new ArrayList<>(overlayAnnotations);
            overlayAnnotations.clear();
            for (final Annotation annotation : previousOverlayAnnotations) {
                if (!isAnnotationOverlayEnabled(annotation)) {
                    removedAnnotations.add(annotation);
                }
            }
        } else {
            for (final Annotation annotation : annotations) {
                if (overlayAnnotations.contains(annotation)) {
                    overlayAnnotations.remove(annotation);
                    if (!isAnnotationOverlayEnabled(annotation)) {
                        removedAnnotations.add(annotation);
                    }
                }
            }
        }
        if (!removedAnnotations.isEmpty()) {
            for (final Annotation annotation : removedAnnotations) {
                getState().enableRenderingForAnnotation(annotation);
            }
            annotationOverlayView.removeAnnotations(removedAnnotations, false);
            if (withPageRendering) {
                // The re-render is requested regardless of initialPageRendered, because removed
                // annotations must reappear in the bitmap.
                refreshPageRendering(true, false, true, listener);
            }
        }
    }

    /**
     * Binding may reuse this coordinator for another page, so the overlay is first detached from
     * any previous parent, since Android rejects adding a view that already has one. The overlay
     * stays invisible until onPageLayoutRendered, and refreshAnnotationOverlay starts loading the
     * page's annotations.
     */
    void onBindToPage(@NonNull final PageLayout.State state, @NonNull final OnPageUpdatedDispatcher pageUpdatedDispatcher) {
        this.pageUpdatedDispatcher = pageUpdatedDispatcher;
        this.state = state;
        annotationOverlayView.setVisibility(View.INVISIBLE); // Hidden until rendered after binding the page

        if (annotationOverlayView.getParent() instanceof ViewGroup) {
            ((ViewGroup) annotationOverlayView.getParent()).removeView(annotationOverlayView);
        }
        pageLayout.addView(annotationOverlayView);

        refreshAnnotationOverlay();
    }

    /**
     * Called after the page bitmap is rendered; from now on overlay changes request page
     * re-renders and overlay views are added asynchronously.
     */
    void onPageLayoutRendered() {
        initialPageRendered = true;
        annotationOverlayView.setVisibility(View.VISIBLE);
        annotationOverlayView.requestLayout();
    }

    /**
     * Returns the coordinator to its constructed state for reuse. Subscriptions are cancelled, the
     * exclusion and overlay lists are emptied, overlay types are reset to the defaults, the
     * overlay is detached, and extracted views are handed back to the factory.
     */
    @Override
    public void recycle() {
        initialPageRendered = false;
        coordinatorDisposables.clear();
        dirtyAnnotationsToRefresh.clear();
        annotationsExcludedFromRendering.clear();
        annotationsExcludedFromRenderingDirty = false;
        annotationsExcludedFromOverlay.clear();
        overlayAnnotationTypes.clear();
        overlayAnnotationTypes.addAll(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);
        overlayAnnotationsRepository.clear();
        annotationOverlayView.recycle();
        pageLayout.removeView(annotationOverlayView);

        for (final AnnotationView annotationView : extractedAnnotationViews) {
            annotationViewsFactory.recycleAnnotationView(annotationView);
        }
        extractedAnnotationViews.clear();
    }

    /**
     * The requested types are sanitized first. An unchanged set avoids a reload; otherwise the
     * overlay and the per-type page render flags are rebuilt through refreshAnnotationOverlay.
     */
    public void setOverlaidAnnotationTypes(@NonNull final EnumSet<AnnotationType> overlaidAnnotationTypes) {
        final EnumSet<AnnotationType> safeAnnotationTypes = OverlayModeUtils.sanitizeAnnotationTypesForOverlayMode(overlaidAnnotationTypes);

        if (overlayAnnotationTypes.equals(safeAnnotationTypes)) {
            return;
        }

        overlayAnnotationTypes.clear();
        overlayAnnotationTypes.addAll(safeAnnotationTypes);

        refreshAnnotationOverlay();
    }

    /**
     * Replaces the USER list. Passing the stored list to removeAnnotationsFromOverlay takes its
     * copy-and-clear branch, and both steps skip their own page render, so only the final call
     * here issues one. Before the first page render, views are added synchronously.
     */
    public void setOverlaidAnnotations(@NonNull final List<Annotation> annotations, final boolean withPageRendering) {
        final OverlayType allowedOverlayType = OverlayType.USER;
        final List<Annotation> existingOverlayAnnotations = getOverlayAnnotations(allowedOverlayType);
        final List<Annotation> overlaidAnnotations = OverlayModeUtils.sanitizeAnnotationsForOverlayMode(annotations);
        if (existingOverlayAnnotations.equals(overlaidAnnotations)) {
            return;
        }
        if (!existingOverlayAnnotations.isEmpty()) {
            removeAnnotationsFromOverlay(allowedOverlayType, existingOverlayAnnotations, false, null);
        }
        addAnnotationsToOverlay(allowedOverlayType, overlaidAnnotations, !initialPageRendered, false, null);
        if (withPageRendering) {
            refreshPageRendering(initialPageRendered, false, true, null);
        }
    }

    /**
     * Lists are created lazily and stored, so callers may mutate the returned list and the change
     * persists.
     */
    private List<Annotation> getOverlayAnnotations(final OverlayType overlayType) {
        List<Annotation> overlayAnnotations = overlayAnnotationsRepository.get(overlayType);
        if (overlayAnnotations == null) {
            overlayAnnotations = new ArrayList<>();
            overlayAnnotationsRepository.put(overlayType, overlayAnnotations);
        }
        return overlayAnnotations;
    }

    /**
     * Each bringToFront puts a view on top, so iterating in document order leaves the last
     * annotation topmost. Non-overlay annotations, annotations without a view and rendered markup
     * views are skipped.
     */
    private Consumer refreshAnnotationOrder() {
        return annotations -> {
            for (final Annotation annotation : (List<Annotation>) annotations) {
                if (isAnnotationOverlayEnabled(annotation)) {
                    final AnnotationView annotationView = annotationOverlayView.findAnnotationView(annotation);
                    if (annotationView != null && !(annotationView instanceof RenderedMarkupAnnotationView)) {
                        // Rendered markup views keep their position.
                        annotationView.asView().bringToFront();
                    }
                }
            }
        };
    }

    /**
     * Emits the bound page's annotations on the main thread. A load error becomes an empty stream,
     * so subscribers receive nothing.
     */
    private Observable loadAnnotations() {
        return getState()
            .getDocument()
            .getAnnotationProvider()
            .getAnnotationsAsync(getState().getPageIndex())
            .onErrorResumeNext((e) -> Observable.empty())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cache invalidation runs on the background scheduler and completes on the main thread, where
     * the later steps of the render chain touch views.
     */
    private Completable invalidateBitmapCache() {
        return Modules.getBitmapCache()
            .invalidateForPage(getState().getDocument(), getState().getPageIndex())
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removing the previous subscription from the CompositeDisposable also disposes it, so an
     * older reload cannot apply its results. Per-type page flags are set before the load, so the
     * consumer only has to adjust individual annotations.
     */
    private void refreshAnnotationOverlay() {
        if (refreshPageRenderingDisposable != null) {
            coordinatorDisposables.remove(refreshPageRenderingDisposable);
        }

        refreshPageRenderingStateForAnnotationTypes();
        refreshPageRenderingDisposable = loadAnnotations().doOnNext(getAnnotationOverlayViewRefreshConsumer()).subscribe();

        coordinatorDisposables.add(refreshPageRenderingDisposable);
    }

    /**
     * Forced re-render with no attached-annotation check and no temporary overlay views; used for
     * batched enable/disable calls and debounced updates.
     */
    private void refreshPageLayoutRenderingForAnnotations(
        @NonNull final List<? extends Annotation> dirtyAnnotations, @Nullable final OnPageRenderedListener listener) {
        refreshRenderingForAnnotations(dirtyAnnotations, false, false, true, listener);
    }

    /**
     * Scans the annotations once to decide what the refresh must do. attachedAnnotationsDirty
     * makes it notify the page-updated dispatcher, and excludedAnnotationsDirty makes it re-render
     * the bitmap. With addOverlay set, annotations not yet in the overlay get temporary views
     * while the page renders, and the wrapped listener removes those views afterwards.
     */
    private void refreshRenderingForAnnotations(
        @NonNull final List<? extends Annotation> annotations,
        final boolean addOverlay,
        final boolean attachedAnnotations,
        final boolean forceRerender,
        @Nullable final OnPageRenderedListener listener) {
        final List<Annotation> overlayAnnotations = new ArrayList<>(addOverlay ? annotations.size() : 0);
        boolean attachedAnnotationsDirty = false;
        boolean excludedAnnotationsDirty = false;

        for (final Annotation annotation : annotations) {
            // Pushes pending changes to the native object before rendering, so the bitmap reflects
            // them.
            annotation.getInternal().synchronizeToNativeObjectIfAttached();

            // Types in the default page-render exclusion never mark attached annotations dirty,
            // since the check skips them.
            if (attachedAnnotations && !PageRenderer.DEFAULT_EXCLUDED_ANNOTATION_TYPES.contains(annotation.getType())) {
                attachedAnnotationsDirty = attachedAnnotationsDirty || annotation.isAttached();
            }

            final boolean annotationOverlayEnabled = isAnnotationOverlayEnabled(annotation);
            // Example: a rendered non-overlay annotation sets excludedAnnotationsDirty, while an
            // overlay-enabled one does not, because its change shows in its view rather than in
            // the bitmap.
            if (!annotationOverlayEnabled && (annotationsExcludedFromRenderingDirty || isRendered(annotation))) {
                excludedAnnotationsDirty = true;
            }

            if (addOverlay && !annotationOverlayEnabled && OverlayModeUtils.supportsAnnotationOverlay(annotation)) {
                overlayAnnotations.add(annotation);
            }
        }

        // Add the overlay annotation views before the page is rendered again; they are removed once rendering is done.
        if (!overlayAnnotations.isEmpty()) {
            annotationOverlayView.addAnnotations(overlayAnnotations, true);
        }

        final OnPageRenderedListener pageRenderedListener = listener;
        // Without temporary views the caller's listener is passed through unchanged; otherwise the
        // temporary views are removed before it runs.
        final OnPageRenderedListener wrappedRenderedListener = overlayAnnotations.isEmpty() ? listener : () -> {
            annotationOverlayView.removeAnnotations(overlayAnnotations, true);
            if (pageRenderedListener != null) {
                pageRenderedListener.onPageRendered();
            }
        };

        refreshPageRendering(excludedAnnotationsDirty, attachedAnnotationsDirty, forceRerender, wrappedRenderedListener);
    }

    /**
     * Builds one Completable chain. It waits for the overlay child views, then optionally
     * invalidates the bitmap cache and notifies page-updated, then re-renders the page, and
     * finally informs the overlay and the listener. With both flags false, only the readiness wait
     * and the final callbacks run.
     */
    private void refreshPageRendering(
        final boolean rerenderPage,
        final boolean notifyPageUpdated,
        final boolean forceRerender,
        @Nullable final OnPageRenderedListener listener) {
        Completable renderCompletable = annotationOverlayView.onceChildViewsReadyForDisplay().subscribeOn(AndroidSchedulers.mainThread());
        if (rerenderPage || notifyPageUpdated) {
            renderCompletable = renderCompletable
                .subscribeOn(AndroidSchedulers.mainThread())
                .andThen(invalidateBitmapCache())
                .andThen(Completable.fromAction(() -> {
                    if (notifyPageUpdated) {
                        pageUpdatedDispatcher.notifyPageUpdated(getState().getPageIndex());
                    }
                }));
        }
        // A visible page is re-rendered; an invisible one only when forced; otherwise the step
        // completes without rendering so the listener still fires. The dirty flag is cleared only
        // after this step completes.
        if (rerenderPage) {
            renderCompletable = renderCompletable
                .andThen(Completable.create(emitter -> {
                    try {
                        if (pageLayout.isPageVisibleToUser()) {
                            pageLayout.refreshRendering((view, type) -> emitter.onComplete());
                        } else if (forceRerender) {
                            pageLayout.refreshRendering(true, (view, type) -> emitter.onComplete());
                        } else {
                            emitter.onComplete();
                        }
                    } catch (final IllegalStateException e) {
                        // An IllegalStateException from the page layout is logged and treated as
                        // completion, so the chain does not end in an error and the listener still
                        // runs.
                        PdfLog.w("PSPDFKit.PdfView", "Attempted to refresh page render after rebinding...");
                        emitter.onComplete();
                    }
                }))
                .doOnComplete(() -> annotationsExcludedFromRenderingDirty = false);
        }
        // The overlay is notified first, then the caller's listener.
        coordinatorDisposables.add(renderCompletable.subscribe(() -> {
            annotationOverlayView.onPageRendered();
            if (listener != null) {
                listener.onPageRendered();
            }
        }));
    }

    /**
     * Handles each loaded annotation list. It first syncs every annotation's page flag, then keeps
     * only overlay-enabled annotations. If none is new and the count matches the current overlay,
     * only readiness is signalled. Example: with current [A, B], a loaded overlay of [A] has
     * nothing new, but 1 ≠ 2, so the overlay is reset to [A]; a loaded [A, C] contains the new C
     * and also triggers a refresh.
     */
    private Consumer getAnnotationOverlayViewRefreshConsumer() {
        return newOverlayAnnotations -> {
            for (final Annotation annotation : (List<Annotation>) newOverlayAnnotations) {
                refreshPageRenderingStateForAnnotation(annotation);
            }

            final List<Annotation> currentOverlayAnnotations = annotationOverlayView.getAnnotations();
            final List<Annotation> finalOverlayAnnotations = new ArrayList<>();
            boolean requiresPageRefresh = false;

            for (Annotation overlayAnnotation : (List<Annotation>) newOverlayAnnotations) {
                if (isAnnotationOverlayEnabled(overlayAnnotation)) {
                    finalOverlayAnnotations.add(overlayAnnotation);
                    requiresPageRefresh = requiresPageRefresh || !currentOverlayAnnotations.contains(overlayAnnotation);
                }
            }

            if (!requiresPageRefresh && finalOverlayAnnotations.size() == currentOverlayAnnotations.size()) {
                // Overlay list remains the same, nothing to do here.
                pageLayout.onAnnotationOverlayReady();
                return;
            }

            final boolean synchronous = !initialPageRendered;
            annotationOverlayView.setAnnotations(finalOverlayAnnotations, synchronous);
            refreshPageRendering(initialPageRendered, false, true, pageLayout::onAnnotationOverlayReady);
        };
    }

    /**
     * Excluded or overlay-shown annotations must be off the page, and all others on it. Returns
     * true only if the page state had to change, which lets callers skip a re-render when nothing
     * changed.
     */
    private boolean refreshPageRenderingStateForAnnotation(@NonNull final Annotation annotation) {
        final PageLayout.State state = getState();
        if (isExcludedFromRendering(annotation) || isAnnotationOverlayEnabled(annotation)) {
            if (!state.isAnnotationExcludedFromRendering(annotation)) {
                state.disableRenderingForAnnotation(annotation);
                return true;
            }
        } else {
            if (state.isAnnotationExcludedFromRendering(annotation)) {
                state.enableRenderingForAnnotation(annotation);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets page rendering per type. A type is drawn on the page unless the configuration excludes
     * it, and an overlay type is drawn only when at least one of its annotations is excluded from
     * the overlay. In that mixed case, the type's overlay annotations are switched off one by one
     * through refreshPageRenderingStateForAnnotation.
     */
    private void refreshPageRenderingStateForAnnotationTypes() {
        final EnumSet<AnnotationType> renderedAnnotationTypes = EnumSet.noneOf(AnnotationType.class);
        for (Annotation annotation : annotationsExcludedFromOverlay) {
            renderedAnnotationTypes.add(annotation.getType());
        }

        final PageLayout.State state = getState();
        for (final AnnotationType annotationType : EnumSet.allOf(AnnotationType.class)) {
            // If the annotation overlay for this annotation type is disabled, we should render all of the annotations with this type
            // to the page since they won't be added to the annotation overlay.
            if (!excludedAnnotationTypes.contains(annotationType)
                && (!isAnnotationOverlayEnabled(annotationType) || renderedAnnotationTypes.contains(annotationType))) {
                state.enableRenderingForAnnotationType(annotationType);
            } else {
                state.disableRenderingForAnnotationType(annotationType);
            }
        }
    }

    /**
     * Reached from createAnnotationView when no view can be created. If the annotation's type is
     * an overlay type, the type's page flag must change too, so the full reload runs, with
     * initialPageRendered set first so that reload also re-renders the page. Otherwise only this
     * view is removed and its page flag synced.
     */
    private void disableOverlayForAnnotation(@NonNull final Annotation annotation) {
        if (!isAnnotationOverlayEnabled(annotation)) {
            return;
        }

        if (!annotationsExcludedFromOverlay.contains(annotation)) {
            annotationsExcludedFromOverlay.add(annotation);
        }

        if (overlayAnnotationTypes.contains(annotation.getType())) {
            initialPageRendered = true;
            refreshAnnotationOverlay();
        } else {
            annotationOverlayView.removeAnnotations(Collections.singletonList(annotation), false);
            if (refreshPageRenderingStateForAnnotation(annotation)) {
                refreshPageRendering(true, false, true, null);
            }
        }
    }

    /**
     * Takes the view out of the overlay, or creates a fresh platform-rendered view when the
     * overlay had none or an uneditable one. An excluded annotation is moved to the front of
     * annotationsExcludedFromOverlay, so recycleAnnotationView tries it first.
     */
    AnnotationView extractAnnotationIntoView(@NonNull final Annotation annotation) {
        AnnotationView annotationView = annotationOverlayView.extractAnnotationFromOverlay(annotation);
        if (annotationView == null || !annotationView.isEditable()) {
            if (annotationView != null) {
                recycleAnnotationView(annotationView);
            }
            annotationView = annotationViewsFactory.createAnnotationView(
                annotation, AnnotationOverlayRenderStrategy.Strategy.PLATFORM_RENDERING);
        }
        if (!extractedAnnotationViews.contains(annotationView)) {
            extractedAnnotationViews.add(annotationView);
        }
        if (annotationsExcludedFromOverlay.contains(annotation)) {
            // Move the annotation to the front of the excluded list.
            annotationsExcludedFromOverlay.remove(annotation);
            annotationsExcludedFromOverlay.add(0, annotation);
        }
        return annotationView;
    }

    /**
     * After the view goes back to the factory, at most one excluded annotation is returned to the
     * overlay per call: the first one the factory can now create a view for.
     */
    void recycleAnnotationView(@NonNull final AnnotationView annotationView) {
        annotationViewsFactory.recycleAnnotationView(annotationView);
        extractedAnnotationViews.remove(annotationView);

        if (annotationsExcludedFromOverlay.isEmpty()) {
            return;
        }
        // Return the first excluded annotation that can get a view again to the overlay.
        Annotation toBeAdded = null;
        for (final Annotation annotation : annotationsExcludedFromOverlay) {
            if (annotationViewsFactory.canCreateViewForAnnotation(annotation)) {
                toBeAdded = annotation;
                break;
            }
        }
        if (toBeAdded != null) {
            enableOverlayForAnnotation(toBeAdded);
        }
    }

    /**
     * Returns null when the factory cannot create a view, and in that case moves the annotation
     * out of the overlay so it is drawn on the page instead.
     */
    @Nullable
    AnnotationView createAnnotationView(@NonNull final Annotation annotation) {
        if (annotationViewsFactory.canCreateViewForAnnotation(annotation)) {
            return annotationViewsFactory.createAnnotationView(annotation);
        }
        // Annotations for which no view can be created are excluded from the overlay.
        disableOverlayForAnnotation(annotation);
        return null;
    }

    /**
     * isAnnotationOverlayEnabled is false for any annotation in annotationsExcludedFromOverlay, so
     * the guard passes only for excluded annotations. The annotation is then added back to the
     * overlay and its page flag synced, with a re-render only if that flag changed.
     */
    private void enableOverlayForAnnotation(@NonNull final Annotation annotation) {
        if (isAnnotationOverlayEnabled(annotation) || !annotationsExcludedFromOverlay.contains(annotation)) {
            return;
        }

        annotationsExcludedFromOverlay.remove(annotation);
        annotationOverlayView.addAnnotations(Collections.singletonList(annotation), false);
        if (refreshPageRenderingStateForAnnotation(annotation)) {
            refreshPageRendering(true, false, true, null);
        }
    }

    /**
     * Each view is detached and dropped from the extracted list. It goes back to the overlay only
     * when its annotation is attached, rendered and overlay-enabled and removeOnly is false;
     * otherwise it is recycled. A view that does not suit the render strategy is replaced by a new
     * one, and the old one is recycled once the new one is ready for display.
     */
    void returnAnnotationViewsToPage(@NonNull final List<AnnotationView> annotationViews, final boolean removeOnly) {
        boolean addOverlayToExcludedList = false;
        for (final AnnotationView annotationView : annotationViews) {
            final ViewGroup parent = (ViewGroup) annotationView.asView().getParent();
            if (parent != null) {
                parent.removeView(annotationView.asView());
            }
            extractedAnnotationViews.remove(annotationView);

            final Annotation annotation = annotationView.getAnnotation();
            final boolean addedToOverlay;
            if (annotation != null && annotation.isAttached() && isRendered(annotation) && isAnnotationOverlayEnabled(annotation)
                && !removeOnly) {
                addedToOverlay = annotationOverlayView.returnAnnotationViewToOverlay(annotationView);
                if (!annotationViewsFactory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)) {
                    // annotation view that was returned back to overlay might be incompatible with the annotation render strategy
                    final AnnotationView newView = annotationViewsFactory.createAnnotationView(annotation);
                    annotationOverlayView.addView(newView.asView());

                    coordinatorDisposables.add(
                        annotationOverlayView
                            .onceChildViewsReadyForDisplay() // After the new view is ready, recycle the old one
                            .subscribe(() -> recycleAnnotationView(annotationView)));
                }
            } else {
                addedToOverlay = false;
            }
            if (!addedToOverlay) {
                recycleAnnotationView(annotationView);
            }
            // addOverlayToExcludedList ends true when at least one view went back to the overlay,
            // which triggers an annotation reload to restore z-order.
            addOverlayToExcludedList |= addedToOverlay;
        }

        if (addOverlayToExcludedList) {
            coordinatorDisposables.add(loadAnnotations() // Refresh the order of annotations on extracted view removal.
                .doOnNext(refreshAnnotationOrder())
                .subscribe());
        }
    }

    /**
     * Combines configuration-level type exclusion with per-annotation disabling.
     */
    private boolean isExcludedFromRendering(@NonNull final Annotation annotation) {
        return excludedAnnotationTypes.contains(annotation.getType()) || annotationsExcludedFromRendering.contains(annotation);
    }

    void updateView() {
        annotationOverlayView.updateView();
    }
}
