/*
 * Manages playback overlays for the media annotations (screen, rich media and link) of one page.
 * bind fetches those annotations asynchronously and keys each convertible one as a MediaContent in
 * activeMedia with a null view; a MediaView overlay is created lazily on the page layout the first
 * time playback, seeking, position or a cover needs it. The initial actions (restoring saved
 * states, or else autoplay, then covers) run once per visibility period, and only after setState
 * was called, the fetch completed and the page became visible. Taps reach the class through its
 * gesture receiver, and rendition or rich media actions through the two execute methods.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.helpers.EditableAnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Observable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that handles the media embedded into the pdf document.
 */
public final class MediaPlayer implements Recyclable {

    private static final String LOG_TAG = "PSPDFKit.MediaAnnotation";

    /**
     * Annotation types fetched for the bound page and accepted by setTouchableAnnotations; all
     * other types are ignored.
     */
    private static final EnumSet<AnnotationType> mediaAnnotationTypes = EnumSet.of(AnnotationType.SCREEN, AnnotationType.RICHMEDIA, AnnotationType.LINK);

    /**
     * Step for SEEK and REWIND actions, e.g. a position of 12000 ms becomes 17000 or 7000.
     */
    private static final int SEEK_REWIND_AMOUNT_MS = 5000;

    /**
     * Gesture receiver that detects taps on the media annotations of the {@link PageLayout}.
     */
    private class VideoPlayerGestureReceiver extends SimpleGestureReceiver {
        /**
         * Filled in onDown and read again in onTap without recomputing, so onTap relies on onDown
         * having run for the same gesture.
         */
        private final Matrix pdfToViewMatrix = new Matrix();
        /**
         * Set on every down event; isInterestedInTap returns it, so a tap is only claimed when its
         * down event landed on an annotation.
         */
        private boolean downEventOnAnnotation;

        @Override
        public void onDown(MotionEvent motionEvent) {
            // Writes the current PDF-to-view transformation into the shared matrix before hit
            // testing, so the later tap uses the same mapping.
            final Annotation mediaAnnotation = annotationHitDetector.getTouchedAnnotation(motionEvent, pageLayout.getPdfToViewTransformation(pdfToViewMatrix), true);
            downEventOnAnnotation = mediaAnnotation != null;
        }

        @Override
        public boolean onTap(final MotionEvent motionEvent) {
            final Annotation annotation = annotationHitDetector.getTouchedAnnotation(motionEvent, pdfToViewMatrix, true);
            // Widget annotations with an action have it executed and consume the tap; any other
            // hit annotation is resolved to media content and played, and that branch still
            // returns false.
            if (annotation instanceof WidgetAnnotation) {
                final Action action = ((WidgetAnnotation) annotation).getAction();
                if (action != null) {
                    actionResolver.executeAction(action);
                    return true;
                }
            } else if (annotation != null) {
                // May return a new MediaContent that is not in activeMedia; play then registers it
                // when addViewForMediaContent creates its view.
                MediaContent mediaContent = getMediaContentForAnnotation(annotation);
                if (mediaContent != null) {
                    play(mediaContent);
                }
            }

            return false;
        }

        @Override
        public boolean isInterestedInTap(MotionEvent tapEvent) {
            return downEventOnAnnotation;
        }
    }

    /**
     * Keys are the page's media contents; a value is null until a view is created and is set back
     * to null when the view is recycled, so keys outlive their views until the map is cleared.
     */
    private final Map<MediaContent, MediaView> activeMedia = new HashMap<>();
    private final PageLayout pageLayout;
    private final PdfDocument pdfDocument;
    private final GestureReceiver gestureReceiver;
    private final EditableAnnotationHitDetector annotationHitDetector;
    private final ActionResolver actionResolver;
    private final PdfConfiguration pdfConfiguration;

    private boolean visible = false;
    /**
     * Set when the fetch completes; together with isStateLoaded and visible it gates
     * runInitialActionsIfPending.
     */
    private boolean areAnnotationsFetched = false;
    private boolean isStateLoaded = false;
    /**
     * Cleared once the initial actions ran; onPageNotVisible re-arms it, and
     * setTouchableAnnotations only adds media while it is false.
     */
    private boolean isInitialActionPending = true;

    /**
     * Subscription of the running annotation fetch, disposed by cancelAnnotationFetch.
     */
    private Disposable fetchAnnotationsDisposable;

    /**
     * Saved playback states from setState; null when none were given, and set to null after
     * playVideosFromState applied them.
     */
    private List<MediaContentState> states = null;
    /**
     * Kept so that views created later receive the same listener as the existing ones.
     */
    private MediaView.OnMediaPlaybackChangeListener listener;

    MediaPlayer(PageLayout pageLayout, InternalPdfDocument pdfDocument, PdfConfiguration pdfConfiguration, ActionResolver actionResolver, AnnotationHitDetector touchableAnnotationsHitDetector) {
        this.pageLayout = pageLayout;
        this.pdfConfiguration = pdfConfiguration;
        this.actionResolver = actionResolver;
        gestureReceiver = new VideoPlayerGestureReceiver();
        annotationHitDetector = new EditableAnnotationHitDetector(touchableAnnotationsHitDetector);
        // The hit detector is given a filter that tests for LinkAnnotation; the other media types
        // are not named in it.
        annotationHitDetector.setAnnotationFilter(annotation -> annotation instanceof LinkAnnotation);
        this.pdfDocument = pdfDocument;
    }

    /**
     * Returns the already tracked content when one matches the annotation, otherwise converts the
     * annotation and registers it with a null view; returns null when fromAnnotation cannot
     * convert it, and nothing is stored then.
     */
    private MediaContent addMediaContentForAnnotation(Annotation annotation) {
        final MediaContent activeMediaContent = getActiveMediaContentForAnnotation(annotation);
        if (activeMediaContent != null) {
            return activeMediaContent;
        }
        final MediaContent mediaContent = MediaContent.fromAnnotation(annotation);
        if (mediaContent != null) {
            activeMedia.put(mediaContent, null);
        }
        return mediaContent;
    }

    private MediaView addViewForMediaContent(MediaContent mediaContent) {
        // Without a document or with video playback disabled no view is made; callers treat the
        // null result as nothing to do.
        if (pdfDocument != null && pdfConfiguration.isVideoPlaybackEnabled()) {
            final MediaView mediaView = new MediaView(pageLayout.getContext(), pdfDocument);
            // The overlay is sized from the media annotation's bounding box, and it is stored in
            // activeMedia before being added to the page.
            mediaView.setLayoutParams(new OverlayLayoutParams(mediaContent.getMediaAnnotation().getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT));
            mediaView.setOnMediaPlaybackChangeListener(listener);
            mediaView.setMediaContent(mediaContent);
            activeMedia.put(mediaContent, mediaView);
            pageLayout.addView(mediaView);
            return mediaView;
        }
        return null;
    }

    private void cancelAnnotationFetch() {
        // The returned value replaces the stored disposable, and the callback clears
        // areAnnotationsFetched so a cancelled fetch does not count as complete.
        fetchAnnotationsDisposable = RxJavaUtils.safelyDispose(fetchAnnotationsDisposable, () -> {
            areAnnotationsFetched = false;
        });
    }

    private void fetchVideoAnnotations(final PdfDocument document, final PageLayout.State state) {
        // recycleMediaViews also cancels any earlier fetch, so results of an old bind cannot mix
        // into the freshly cleared map.
        recycleMediaViews();
        activeMedia.clear();

        // Each emitted annotation is added on the main thread through
        // addMediaContentForAnnotation; on error only a log entry is written and
        // areAnnotationsFetched stays false, so the initial actions do not run.
        fetchAnnotationsDisposable = document.getAnnotationProvider()
                .getAllAnnotationsOfTypeAsync(mediaAnnotationTypes, state.getPageIndex(), 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // If the page is not yet visible, onPageVisible runs the pending initial
                    // actions later instead.
                    areAnnotationsFetched = true;
                    if (visible) {
                        runInitialActionsIfPending();
                    }
                })
                .subscribe(this::addMediaContentForAnnotation, e -> PdfLog.e(LOG_TAG, e, "Error while retrieving video annotations."));
    }

    private MediaContent getActiveMediaContentForAnnotation(Annotation annotation) {
        for (Map.Entry<MediaContent, MediaView> entry : activeMedia.entrySet()) {
            // Compares with equals on getAnnotation, whereas getMediaContentForAnnotation compares
            // getMediaAnnotation by identity.
            if (entry.getKey().getAnnotation().equals(annotation)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private MediaContent getMediaContentForAnnotation(final Annotation annotation) {
        for (MediaContent mediaContent : activeMedia.keySet()) {
            // On no match the annotation is converted anew; that content is not stored here and
            // may be null.
            if (mediaContent != null && mediaContent.getMediaAnnotation() == annotation) {
                return mediaContent;
            }
        }
        return MediaContent.fromAnnotation(annotation);
    }

    private MediaView getMediaViewForMediaContent(MediaContent mediaContent) {
        // Matches by identity; when the content has no view yet one is created and registered, so
        // every play, pause, seek or position query can create an overlay as a side effect, or
        // return null when none can be made.
        for (final MediaContent content : activeMedia.keySet()) {
            if (content == mediaContent) {
                final MediaView view = activeMedia.get(content);
                if (view != null) {
                    return view;
                }
            }
        }
        // No view is attached for this content yet, so create one.
        return addViewForMediaContent(mediaContent);
    }

    private void playAutoplayVideos() {
        for (MediaContent mediaContent : activeMedia.keySet()) {
            if (mediaContent.autoplayEnabled()) {
                play(mediaContent);
            }
        }
    }

    /**
     * Each saved state is matched to content by page index and object number, e.g. a state for
     * page 3, object 42, playing at 15000 ms calls play and then seeks that content to 15000.
     */
    private void playVideosFromState() {
        if (states != null && !states.isEmpty()) {
            for (final MediaContentState mediaContentState : states) {
                // Creating a view inside this loop only replaces the value of an existing key,
                // which is not a structural change to the HashMap, so iterating its key set
                // continues.
                for (final MediaContent mediaContent : activeMedia.keySet()) {
                    final Annotation annotation = mediaContent.getMediaAnnotation();
                    final int annotationPageIndex = annotation.getPageIndex();
                    final int pageIndex = mediaContentState.getAnnotationPageIndex();
                    final int annotationObjNum = annotation.getObjectNumber();
                    final int objNum = mediaContentState.getAnnotationObjNum();

                    if (annotationPageIndex == pageIndex && annotationObjNum == objNum) {
                        if (mediaContentState.isPlaying()) {
                            play(mediaContent);
                        } else {
                            pause(mediaContent);
                        }
                        // Seeking comes after play or pause so the view already exists and holds
                        // the content.
                        seekTo(mediaContent, mediaContentState.getOffsetMs());
                        // The video state should be used during initialization just once.
                        states = null;
                    }
                }
            }
        }
    }

    /**
     * Recycles all the MediaView objects and cancels the fetch operation for media annotations for this {@link PageLayout}.
     */
    private void recycleMediaViews() {
        // The fetch is cancelled first so a pending emission cannot register content while views
        // are being torn down.
        cancelAnnotationFetch();

        for (final MediaContent mediaContent : activeMedia.keySet()) {
            MediaView mediaView = activeMedia.get(mediaContent);
            if (mediaView != null) {
                mediaView.stop();
                mediaView.setMediaContent(null);
                // The key stays with a null value, so the content can get a new view later without
                // refetching.
                activeMedia.put(mediaContent, null);
                pageLayout.removeView(mediaView);
            }
        }
    }

    private void removeViewForMediaContent(MediaContent mediaContent) {
        for (final MediaContent content : activeMedia.keySet()) {
            // Only the view of this exact content is stopped, detached and removed; the key
            // remains with a null value.
            if (content != mediaContent) {
                continue;
            }
            final MediaView view = activeMedia.get(mediaContent);
            if (view == null) {
                continue;
            }
            view.stop();
            view.setMediaContent(null);
            activeMedia.put(mediaContent, null);
            pageLayout.removeView(view);
            break;
        }
    }

    private void runInitialActionsIfPending() {
        // Saved states take precedence over autoplay; covers are set up afterwards so content that
        // just started playing gets none.
        if (isStateLoaded && isInitialActionPending && areAnnotationsFetched) {
            if (states != null && !states.isEmpty()) {
                playVideosFromState();
            } else {
                playAutoplayVideos();
            }
            setupCovers();
            isInitialActionPending = false;
        }
    }

    private void setupCovers() {
        for (MediaContent mediaContent : activeMedia.keySet()) {
            // Covers are shown only for content with a cover mode that is not playing.
            if (mediaContent.coverMode() != MediaContent.CoverMode.NONE && !mediaContent.isPlaying()) {
                showCover(mediaContent);
            }
        }
    }

    private void showCover(MediaContent mediaContent) {
        if (mediaContent.coverMode() != MediaContent.CoverMode.NONE) {
            // Showing a cover here means creating the content's view; the result is not used.
            getMediaViewForMediaContent(mediaContent);
        }
    }

    /**
     * Binds this {@link MediaPlayer} to a page.
     *
     * @param state {@link com.pspdfkit.internal.views.page.PageLayout.State} of the current page
     *              layout.
     */
    public void bind(PageLayout.State state) {
        fetchVideoAnnotations(pdfDocument, state);
    }

    /**
     * Returns true if any view containing the event consumed it; once handled is true the
     * remaining views are skipped by the short-circuit, and HashMap gives no fixed order between
     * overlapping views.
     */
    boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        for (final MediaView mediaView : activeMedia.values()) {
            if (mediaView == null) {
                continue;
            }
            if (handled || (ViewUtils.isInView(mediaView, ev) && ViewUtils.dispatchTouchToChildView(mediaView, ev))) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Executes the action of a {@link RenditionAction} on a {@link MediaView} that is associated
     * with the {@link ScreenAnnotation} of this {@link RenditionAction}.
     *
     * @param action The UI action holding the required information of the rendition action.
     */
    public void executeRenditionAction(RenditionAction action) {
        // Without a document the action is ignored.
        if (pdfDocument == null) {
            return;
        }
        // The screen annotation is resolved asynchronously and handled on the main thread; RESUME
        // behaves like PLAY, and PLAY_STOP toggles through playStop.
        action.getScreenAnnotationAsync(pdfDocument)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(annotation -> {
                    final MediaContent mediaContent = getMediaContentForAnnotation(annotation);
                    // Null when the annotation cannot be converted to media content.
                    if (mediaContent == null) {
                        return;
                    }
                    switch (action.getRenditionActionType()) {
                        case PLAY:
                            play(mediaContent);
                            break;
                        case PLAY_STOP:
                            playStop(mediaContent);
                            break;
                        case PAUSE:
                            pause(mediaContent);
                            break;
                        case STOP:
                            stop(mediaContent);
                            break;
                        case RESUME:
                            play(mediaContent);
                            break;
                        default:
                            // Nothing to do here.
                            break;
                    }
                });
    }

    /**
     * Executes the media management instructions of a {@link RichMediaExecuteAction} on the media player
     * associated with the {@link RichMediaAnnotation} this action is targeting.
     *
     * @param action The UI action holding the required information of the rich media
     *               execute action.
     */
    public void executeRichMediaExecuteAction(RichMediaExecuteAction action) {
        if (pdfDocument == null) {
            return;
        }
        action.getRichMediaAnnotationAsync(pdfDocument)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(annotation -> {
                    final MediaContent mediaContent = getMediaContentForAnnotation(annotation);
                    if (mediaContent == null) {
                        return;
                    }
                    switch (action.getRichMediaExecuteActionType()) {
                        case PAUSE:
                            pause(mediaContent);
                            break;
                        case SEEK:
                            // Both offsets are computed from the current position and passed on
                            // unchanged, e.g. 3000 ms rewinds to -2000.
                            seekTo(mediaContent, getCurrentMediaContentPosition(mediaContent) + SEEK_REWIND_AMOUNT_MS);
                            break;
                        case REWIND:
                            seekTo(mediaContent, getCurrentMediaContentPosition(mediaContent) - SEEK_REWIND_AMOUNT_MS);
                            break;
                        // Any other action type starts playback.
                        default:
                            play(mediaContent);
                    }
                });
    }

    /**
     * Returns the current playback position of the media {@link MediaView}. In milliseconds.
     *
     * @param mediaContent The {@link MediaContent} for which to return the playback position.
     */
    public int getCurrentMediaContentPosition(MediaContent mediaContent) {
        // May create the view as a side effect; 0 is returned when no view can be made.
        final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null) {
            return mediaView.getPosition();
        }
        return 0;
    }

    GestureReceiver getGestureReceiver() {
        return gestureReceiver;
    }

    public int getPageIndex() {
        return pageLayout.getState().getPageIndex();
    }

    /**
     * Only acts when the page was visible; it removes all views, cancels a running fetch and
     * re-arms the initial actions for the next visibility.
     */
    void onPageNotVisible() {
        if (visible) {
            recycleMediaViews();
            visible = false;
            isInitialActionPending = true;
        }
    }

    void onPageVisible() {
        visible = true;
        // Runs the initial actions now if setState was called and the fetch already completed.
        runInitialActionsIfPending();
    }

    /**
     * Pauses playback of {@link MediaView}.
     *
     * @param mediaContent {@link MediaContent} for which to pause playback.
     */
    public void pause(MediaContent mediaContent) {
        final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView == null) {
            return;
        }
        // Pausing is skipped for a view that is not playing.
        if (mediaView.isPlaying()) {
            mediaView.pause();
        }
    }

    /**
     * Starts playback of {@link MediaView}.
     *
     * @param mediaContent {@link MediaContent} for which to start playback.
     */
    public void play(MediaContent mediaContent) {
        final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView == null) {
            return;
        }
        // Resuming is skipped for a view that is already playing.
        if (!mediaView.isPlaying()) {
            mediaView.resume();
        }
    }

    /**
     * Reverses the playback state of {@link MediaView}.
     *
     * @param mediaContent {@link MediaContent} for which to reverse the state.
     */
    public void playStop(MediaContent mediaContent) {
        final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView == null) {
            return;
        }
        // A playing view goes through stop, so its cover handling applies; otherwise it plays.
        if (mediaView.isPlaying()) {
            stop(mediaContent);
        } else {
            play(mediaContent);
        }
    }

    @Override
    public void recycle() {
        // Clears all keys too, unlike onPageNotVisible, so the next bind starts from an empty map.
        recycleMediaViews();
        activeMedia.clear();
    }

    /**
     * Seek the {@link MediaView} to a specific time in milliseconds.
     *
     * @param timeMs       The time to seek to, in milliseconds.
     * @param mediaContent The {@link MediaContent} for which to seek.
     */
    public void seekTo(MediaContent mediaContent, int timeMs) {
        final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView == null) {
            return;
        }
        mediaView.seekTo(timeMs);
    }

    /**
     * Set a callback that is triggered when one of the media views playback changes.
     *
     * @param listener The listener.
     */
    public void setOnMediaPlaybackChangeListener(MediaView.OnMediaPlaybackChangeListener listener) {
        // Stored for views created later and applied to every existing view.
        this.listener = listener;
        for (final MediaView mediaView : activeMedia.values()) {
            if (mediaView != null) {
                mediaView.setOnMediaPlaybackChangeListener(listener);
            }
        }
    }

    /**
     * Sets the initial media play states.
     */
    public void setState(List<MediaContentState> states) {
        // Marks the state as loaded even for an empty list; an empty list leaves states unchanged,
        // so autoplay runs instead.
        isStateLoaded = true;
        if (!states.isEmpty()) {
            this.states = states;
        }
    }

    void setTouchableAnnotations(List<Annotation> annotations) {
        // Only media types pass the filter; annotations are added only after the initial actions
        // ran and only if not already tracked, so the fetch and this path do not act twice on one
        // annotation.
        Observable.fromIterable(annotations)
                .filter(annotation -> mediaAnnotationTypes.contains(annotation.getType()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(annotation -> {
                    if (!isInitialActionPending && getActiveMediaContentForAnnotation(annotation) == null) {
                        final MediaContent mediaContent = addMediaContentForAnnotation(annotation);
                        if (mediaContent != null) {
                            if (mediaContent.autoplayEnabled()) {
                                play(mediaContent);
                            } else {
                                // showCover creates a view only when the content has a cover mode.
                                showCover(mediaContent);
                            }
                        }
                    }
                });
    }

    /**
     * Stops the playback of {@link MediaView}.
     *
     * @param mediaContent {@link MediaContent} for which to stop playback.
     */
    public void stop(MediaContent mediaContent) {
        // Without a cover mode the view is removed entirely; with one, the view is kept, created
        // if needed, and merely stopped.
        if (mediaContent.coverMode() == MediaContent.CoverMode.NONE) {
            removeViewForMediaContent(mediaContent);
        } else {
            final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
            if (mediaView == null) {
                return;
            }
            mediaView.stop();
        }
    }

}
