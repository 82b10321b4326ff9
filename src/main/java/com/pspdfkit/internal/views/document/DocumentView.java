/*
 * The view becomes usable in stages. configureWithFragment stores the fragment's collaborators and
 * builds the annotation handlers. setDocument binds a document, and the first layout with a
 * nonzero size creates a layout manager, after which onDocumentViewReady runs. From then on the
 * layout manager owns scroll position and zoom, and updatePages keeps one PageLayout child per
 * page in view, pooling the others in recycledPages. computeScroll drives motion every frame and,
 * once it stops, renders pages in detail and reports zoom; the interaction mode kept here is
 * pushed to every page, including those addPage adds later.
 */
package com.pspdfkit.internal.views.document;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.clipboard.CopyPasteManager;
import com.pspdfkit.internal.annotations.clipboard.DocumentCopyPasteManager;
import com.pspdfkit.internal.annotations.note.NoteEditorFragment;
import com.pspdfkit.internal.annotations.preferences.AnnotationPreferencesManagerImpl;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.configuration.theming.MeasurementToolsThemeConfiguration;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.contentediting.ContentEditorImpl;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.AnnotationEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler;
import com.pspdfkit.internal.views.inspector.AnnotationInspectorCoordinator;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.magnifier.MagnifierManager;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.paginated.HorizontalPaginatedDoublePageLayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.paginated.VerticalPaginatedDoublePageLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.continuous.VerticalContinuousLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.paginated.HorizontalPaginatedLayoutManager;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.MediaPlayer;
import com.pspdfkit.internal.views.page.MediaView;
import com.pspdfkit.internal.views.page.OnPageUpdatedDispatcher;
import com.pspdfkit.internal.views.page.PageEditor;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.handler.PageModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandlerType;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.utils.gestures.Gesture;
import com.pspdfkit.internal.views.utils.gestures.GestureCoordinator;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.scrolling.DocumentScrollListener;
import com.pspdfkit.listeners.scrolling.ScrollState;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PopupToolbar;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the pages of a document: a {@link PageLayout} for each page in view, placed, scrolled and
 * zoomed by a {@link LayoutManager} chosen from the configuration. Touches go through a
 * {@link GestureCoordinator}: taps and long presses to the page under the finger, drags and
 * flings to the layout manager, pinches and double taps to its zoom.
 */
public class DocumentView extends ViewGroup implements PageView.PageViewListener, AnnotationEditorController, OnPageUpdatedDispatcher,
    AnnotationManager.OnAnnotationSelectedListener, AnnotationManager.OnAnnotationDeselectedListener, AnnotationProvider.OnAnnotationUpdatedListener,
    MediaView.OnMediaPlaybackChangeListener, ContentEditingManager {
    /**
     * The gap between pages, converted from dp to pixels whenever a layout manager is built.
     */
    private static final int PAGE_SPACING_DP = 16;
    private static final String LOG_TAG = "PSPDFKit.DocumentView";

    /** What the user's touches on the pages do besides scrolling and zooming. */
    public enum InteractionMode {
        NONE,
        /** A tool creates annotations. */
        ANNOTATION_CREATION,
        /** The selected annotations are edited. */
        ANNOTATION_EDITING,
        /** Text is selected. */
        TEXT_SELECTION,
        /** The text blocks of the pages are edited. */
        CONTENT_EDITING
    }

    /**
     * The volatile fields are written by configureWithFragment off the main thread and read on it.
     */
    @Nullable private volatile PdfFragment fragment;
    @Nullable private volatile PdfConfiguration configuration;
    @Nullable private volatile Runnable onDocumentViewReady;
    @Nullable private volatile AnnotationViewsFactory annotationViewsFactory;
    @Nullable private InternalPdfDocument document;
    @Nullable private LayoutManager layoutManager;
    /**
     * A view state waiting for a layout manager. It is saved before a resize or given by
     * setViewState before layout, and createLayoutManager applies and clears it.
     */
    @Nullable private LayoutManager.ViewState pendingViewState;
    /**
     * A page asked for before there was a layout manager. createLayoutManager applies it only when
     * no view state is pending.
     */
    private int pendingPage = LayoutManager.PAGE_NOT_SET;

    @NonNull private final GestureCoordinator gestureCoordinator;
    @NonNull private final ScaleGestureDetector scaleGestureDetector;
    @Nullable private VelocityTracker velocityTracker;
    private final int maximumFlingVelocity;
    /**
     * Set once a drag moved the document in the current gesture; only such gestures end in a
     * fling.
     */
    private boolean scrolledInGesture = false;
    /**
     * Fractions of a pixel left over from drags, carried to the next scroll step and reset at each
     * down.
     */
    private float scrollRemainderX = 0;
    private float scrollRemainderY = 0;

    /**
     * Page layouts taken out of view, kept for addPage to reuse instead of building new ones.
     */
    private final List<PageLayout> recycledPages = new ArrayList<>();
    /**
     * One drawable provider subscription per page in view, disposed when its page is recycled.
     */
    private final Map<PageLayout, Disposable> drawableProviderSubscriptions = new HashMap<>();
    /**
     * Copy-on-write lists iterate over a snapshot, so a listener may remove itself while being
     * called.
     */
    private final List<OnVisiblePagesRenderedListener> visiblePagesRenderedListeners = new CopyOnWriteArrayList<>();
    /** Where the media of the pages were in their playback, by page and object number. */
    private final Map<String, MediaContentState> mediaContentStates = new LinkedHashMap<>();
    @Nullable private DocumentListener documentListener;
    @Nullable private DocumentScrollListener documentScrollListener;
    @Nullable private OnDocumentInteractionListener onDocumentInteractionListener;

    @Nullable private volatile OnEditRecordedListener onEditRecordedListener;
    @Nullable private volatile SignatureFormSigningHandler signatureFormSigningHandler;
    @Nullable private volatile AnnotationPreferencesManagerImpl annotationPreferences;
    @Nullable private volatile Font defaultFont;
    @Nullable private volatile AnnotationEditingSpecialModeHandler annotationEditingHandler;
    @Nullable private AnnotationCreationSpecialModeHandler annotationCreationHandler;
    /** Shows the inspector that the creation or editing handler asks for. */
    @Nullable private AnnotationInspectorCoordinator annotationInspector;
    @Nullable private ContentEditingSpecialModeHandler contentEditingHandler;
    @NonNull private final List<OnContentEditingModeChangeListener> contentEditingModeChangeListeners = new CopyOnWriteArrayList<>();
    @Nullable private AnnotationThemeConfiguration annotationThemeConfiguration;
    @Nullable private CopyPasteManager copyPasteManager;
    @Nullable private MagnifierManager magnifierManager;
    /**
     * The one popup toolbar shown; showing another dismisses it first.
     */
    @Nullable private PopupToolbar activePopupToolbar;
    @Nullable private PopupWindow measurementPopup;
    /**
     * Starts at NONE. The enter methods and the selection callbacks set it, and
     * exitCurrentlyActiveMode resets it.
     */
    @NonNull private InteractionMode interactionMode = InteractionMode.NONE;
    @Nullable private TextSelection textSelection;

    private boolean scrollingEnabled = true;
    private boolean zoomingEnabled = true;
    @NonNull private ScrollState scrollState = ScrollState.IDLE;
    /**
     * The page last reported to the document listener. It is PAGE_NOT_SET until the first report
     * and again after a new document is set.
     */
    private int currentPage = LayoutManager.PAGE_NOT_SET;
    /**
     * The zoom last reported. computeScroll compares against it to tell whether a zoom still needs
     * reporting.
     */
    private float lastReportedZoom = 1f;
    /**
     * Scroll, page position and zoom from the last frame. It starts empty, so the first comparison
     * always counts as a change.
     */
    @NonNull private float[] lastLayout = new float[0];

    public DocumentView(Context context) {
        this(context, null);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureCoordinator = new GestureCoordinator(context);
        // One receiver serves the pages for every gesture type, so touchedPage, set at down, is
        // shared across them.
        final GestureReceiver pagesReceiver = new PagesGestureReceiver();
        gestureCoordinator.setOrderedGestureReceivers(Gesture.Tap, pagesReceiver);
        gestureCoordinator.setOrderedGestureReceivers(Gesture.LongPress, pagesReceiver);
        // A page takes a drag first (to move its selected annotations), then the document scrolls.
        gestureCoordinator.setOrderedGestureReceivers(Gesture.Scroll, pagesReceiver, new ScrollGestureReceiver());
        // A page may claim the double tap first; otherwise the document zooms.
        gestureCoordinator.setOrderedGestureReceivers(Gesture.DoubleTap, pagesReceiver, new DoubleTapZoomGestureReceiver());
        // Pinches are read by a separate detector, fed from onTouchEvent beside the coordinator.
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        // The system's top fling speed, used to cap the velocity measured when a drag ends.
        maximumFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        // A ViewGroup skips its own onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    /**
     * Takes what the fragment gives the view. Called off the main thread; the runnable runs on the
     * main thread once the view is laid out.
     */
    public void configureWithFragment(@NonNull PdfFragment fragment,
                                      @Nullable OnEditRecordedListener onEditRecordedListener,
                                      @NonNull SignatureFormSigningHandler signatureFormSigningHandler,
                                      @Nullable AnnotationViewsFactory annotationViewsFactory,
                                      @Nullable AudioModeManager audioModeManager,
                                      @NonNull AnnotationPreferencesManagerImpl annotationPreferences,
                                      @NonNull Font defaultFont,
                                      @NonNull Runnable onDocumentViewReady) {
        this.fragment = fragment;
        this.configuration = fragment.getConfiguration();
        this.annotationViewsFactory = annotationViewsFactory;
        this.onDocumentViewReady = onDocumentViewReady;
        this.onEditRecordedListener = onEditRecordedListener;
        this.signatureFormSigningHandler = signatureFormSigningHandler;
        this.annotationPreferences = annotationPreferences;
        this.defaultFont = defaultFont;
        // The editing and creation handlers, and the inspector over them, exist only with both an
        // edit listener and an audio mode manager. Without them getAnnotationEditingHandler throws
        // and enterAnnotationCreationMode does nothing.
        if (onEditRecordedListener != null && audioModeManager != null) {
            this.annotationEditingHandler = new AnnotationEditingSpecialModeHandler(fragment.getAnnotationEventDispatcher(), this,
                audioModeManager, fragment, this, onEditRecordedListener);
            this.annotationCreationHandler = new AnnotationCreationSpecialModeHandler(fragment.getAnnotationEventDispatcher(), this,
                audioModeManager, fragment, annotationPreferences, defaultFont, onEditRecordedListener);
            this.annotationInspector = new AnnotationInspectorCoordinator(this, annotationCreationHandler, annotationEditingHandler);
        }
        // This view hears selections and deselections so it can switch into and out of the editing
        // mode.
        fragment.getAnnotationEventDispatcher().addOnAnnotationSelectedListener(this);
        fragment.getAnnotationEventDispatcher().addOnAnnotationDeselectedListener(this);
        // Posted to the main thread, since this method runs elsewhere. If the view has a size by
        // then the ready runnable runs; otherwise onLayout runs it later.
        post(this::notifyReadyIfLaidOut);
    }

    /**
     * Runs the ready runnable at most once. It runs only when the view has a nonzero width and
     * height, and the field is cleared before it runs.
     */
    private void notifyReadyIfLaidOut() {
        final Runnable runnable = onDocumentViewReady;
        if (runnable != null && getWidth() > 0 && getHeight() > 0) {
            onDocumentViewReady = null;
            runnable.run();
        }
    }

    @UiThread
    public void setDocument(@NonNull InternalPdfDocument document, @NonNull PdfFragment fragment) {
        this.fragment = fragment;
        this.configuration = fragment.getConfiguration();
        // Pages of an earlier document are recycled before the new document is stored.
        removeAllPages();
        // Removing first keeps repeated calls from adding this listener again.
        fragment.removeOnAnnotationUpdatedListener(this);
        fragment.addOnAnnotationUpdatedListener(this);
        this.document = document;
        this.copyPasteManager = new DocumentCopyPasteManager(document);
        // The old layout manager belongs to the old document. A new one is built below if the view
        // already has a size, otherwise by onLayout.
        this.layoutManager = null;
        // The new layout manager places its pages from the view's origin, as after a resize.
        scrollTo(0, 0);
        // Reset so the first current page of the new document is reported as a page change.
        this.currentPage = LayoutManager.PAGE_NOT_SET;
        // A note editor restored with the activity is joined to the fragment again.
        if (fragment.getParentFragmentManager().findFragmentByTag(NoteEditorFragment.FRAGMENT_TAG) instanceof NoteEditorFragment) {
            ((NoteEditorFragment) fragment.getParentFragmentManager().findFragmentByTag(NoteEditorFragment.FRAGMENT_TAG)).restore(fragment, onEditRecordedListener);
        }
        // Before the first layout the size is 0, and onLayout builds the layout manager instead.
        if (getWidth() > 0 && getHeight() > 0) {
            createLayoutManager();
            updatePages();
        }
        requestLayout();
    }

    @Nullable
    public InternalPdfDocument getDocument() {
        return document;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    @Nullable
    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    private void createLayoutManager() {
        final InternalPdfDocument document = this.document;
        final PdfConfiguration configuration = this.configuration;
        // Nothing is built without a document, a configuration or any pages; onLayout tries again
        // on its next pass.
        if (document == null || configuration == null || document.getPageCount() == 0) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        final PageIndexConverter converter = new PageIndexConverter(document.getPageCount(), document.getPageBinding() == PageBinding.RIGHT_EDGE);
        final int spacing = ViewUtils.dpToPx(getContext(), PAGE_SPACING_DP);
        final float min = configuration.getMinZoomScale();
        final float max = configuration.getMaxZoomScale();
        // AUTO shows two pages only when the view is wider than it is tall: 1920 by 1080 gets
        // spreads, 1080 by 1920 single pages.
        final boolean doublePage = configuration.getLayoutMode() == PageLayoutMode.DOUBLE ||
            (configuration.getLayoutMode() == PageLayoutMode.AUTO && width > height);
        final boolean fitToScreen = configuration.getFitMode() == PageFitMode.FIT_TO_SCREEN;
        // Continuous scrolling is a vertical strip of single pages; paged scrolling shows one page
        // or one spread per screen.
        if (configuration.getScrollMode() == PageScrollMode.CONTINUOUS) {
            layoutManager = new VerticalContinuousLayoutManager(this, width, height, 1f, min, max, spacing, false, converter);
        } else if (doublePage && configuration.getScrollDirection() == PageScrollDirection.VERTICAL) {
            layoutManager = new VerticalPaginatedDoublePageLayoutManager(this, width, height, min, max, 1f, spacing, fitToScreen,
                !configuration.isFirstPageAlwaysSingle(), true, converter);
        } else if (doublePage) {
            layoutManager = new HorizontalPaginatedDoublePageLayoutManager(this, width, height, min, max, 1f, spacing, fitToScreen,
                !configuration.isFirstPageAlwaysSingle(), true, converter);
        } else {
            layoutManager = new HorizontalPaginatedLayoutManager(this, width, height, 1f, min, max, spacing, true, converter);
        }
        // A saved view state wins over a pending page. Each is cleared once applied, so a later
        // layout manager doesn't apply it again.
        if (pendingViewState != null) {
            layoutManager.setViewState(pendingViewState);
            pendingViewState = null;
        } else if (pendingPage != LayoutManager.PAGE_NOT_SET) {
            layoutManager.setPage(pendingPage, false);
            pendingPage = LayoutManager.PAGE_NOT_SET;
        }
        // Requests a frame so computeScroll runs and the new layout shows.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; pages are measured separately, by the layout manager
        // in updatePages.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
            getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Page sizes follow the view's size, so a resized view gets a new layout manager that
        // shows what was shown before.
        if (layoutManager != null && w > 0 && h > 0) {
            pendingViewState = layoutManager.getViewState();
            removeAllPages();
            scrollTo(0, 0);
            layoutManager = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Builds the layout manager on the first layout with a size, or after a resize dropped the
        // old one.
        if (layoutManager == null && document != null && getWidth() > 0 && getHeight() > 0) {
            createLayoutManager();
        }
        updatePages();
        // Runs the ready runnable in case the check posted by configureWithFragment came before
        // the view had a size.
        notifyReadyIfLaidOut();
    }

    /** Adds the page layouts that came into view, removes those that left it, and places them all. */
    private void updatePages() {
        final LayoutManager layoutManager = this.layoutManager;
        final InternalPdfDocument document = this.document;
        if (layoutManager == null || document == null) {
            return;
        }
        final List<Integer> visiblePages = new ArrayList<>();
        // The viewport is the shown area in the layout manager's coordinates: the scroll offset
        // plus the view's size.
        final Rect viewport = new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        for (int page = 0; page < document.getPageCount(); page++) {
            final int x = layoutManager.getPageX(page);
            final int y = layoutManager.getPageY(page);
            // A page counts as visible when its rectangle overlaps the viewport; Rect.intersects
            // is false for rectangles that only share an edge.
            if (Rect.intersects(viewport, new Rect(x, y, x + layoutManager.getPageWidth(page), y + layoutManager.getPageHeight(page)))) {
                visiblePages.add(page);
            }
        }
        // Walked backwards, since removing a child shifts the indices of the children after it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final PageLayout child = getChildAt(i);
            if (!visiblePages.contains(child.getState().getPageIndex())) {
                // removeViewInLayout doesn't request another layout while inside one.
                removeViewInLayout(child);
                recyclePage(child);
            }
        }
        // Each page newly in view gets a layout, from the pool when one is there.
        for (int page : visiblePages) {
            if (getChildWithPageIndex(page) == null) {
                addPage(page);
            }
        }
        // Every page is measured and placed again, since scroll and zoom move them.
        // updateView(false) is the quick update during motion; computeScroll calls
        // updateView(true) once motion stops.
        for (int i = 0; i < getChildCount(); i++) {
            final PageLayout child = getChildAt(i);
            layoutManager.measureChild(child, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            layoutManager.layoutChild(child);
            child.updateView(false);
        }
        final int page = layoutManager.getCurrentPageIndex();
        // The listener hears of a page change only when the current page differs from the last
        // reported one and is not negative.
        if (page != currentPage && page >= 0) {
            currentPage = page;
            if (documentListener != null) {
                documentListener.onPageChanged(document, page);
            }
        }
    }

    private void addPage(int pageIndex) {
        final LayoutManager layoutManager = this.layoutManager;
        final PdfConfiguration configuration = this.configuration;
        final InternalPdfDocument document = this.document;
        final PdfFragment fragment = this.fragment;
        if (layoutManager == null || configuration == null || document == null || fragment == null) {
            return;
        }
        // Reuses the most recently pooled layout; a new one is built only when the pool is empty.
        final PageLayout pageLayout = recycledPages.isEmpty()
            ? new PageLayout(this, configuration, fragment, this, annotationViewsFactory)
            : recycledPages.remove(recycledPages.size() - 1);
        // bind gives the layout its page: the document, the index, the unscaled size, the render
        // settings and the excluded annotation types.
        pageLayout.bind(new PageLayout.State(document, pageIndex, layoutManager.getUnscaledPageSize(pageIndex),
            ConfigurationUtils.getPageRenderConfiguration(configuration, document), configuration.getExcludedAnnotationTypes()));
        // With preventRequestLayout set to true, the child is added without asking for another
        // layout pass.
        addViewInLayout(pageLayout, -1, generateDefaultLayoutParams(), true);
        // Measured and placed at once, so the new page is in its spot before it is drawn.
        layoutManager.measureChild(pageLayout, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
        layoutManager.layoutChild(pageLayout);
        // These three registrations are undone in recyclePage, so the two methods must stay
        // paired.
        fragment.addOnAnnotationUpdatedListener(pageLayout.getPageView());
        fragment.addOnAnnotationUpdatedListener(pageLayout);
        getAnnotationEventDispatcher().addOnAnnotationSelectedListener(pageLayout.getPageEditor());
        // A page that comes into view runs the tool of the creation mode too.
        final AnnotationCreationSpecialModeHandler creationHandler = annotationCreationHandler;
        final AnnotationTool activeTool = creationHandler == null ? null : creationHandler.getActiveAnnotationTool();
        if (interactionMode == InteractionMode.ANNOTATION_CREATION && activeTool != null) {
            pageLayout.getSpecialModeView().enterAnnotationCreationMode(activeTool, creationHandler.getActiveAnnotationToolVariant(), creationHandler);
        }
        // Content editing likewise reaches pages that scroll into view, with the same handler as
        // the pages already shown.
        if (interactionMode == InteractionMode.CONTENT_EDITING && contentEditingHandler != null) {
            pageLayout.getSpecialModeView().enterContentEditingMode(contentEditingHandler);
        }
        // Each page follows its drawable providers for as long as it is shown. Updates are applied
        // on the main thread, and the subscription is kept so recyclePage can dispose it.
        drawableProviderSubscriptions.put(pageLayout, fragment.observeDrawableProvidersForPage(pageIndex)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(providers -> pageLayout.getPageView().setDrawableProviders(providers)));
    }

    private void recyclePage(@NonNull PageLayout pageLayout) {
        // remove hands back the subscription so it can be disposed; a page without one is skipped.
        final Disposable subscription = drawableProviderSubscriptions.remove(pageLayout);
        if (subscription != null) {
            subscription.dispose();
        }
        final PdfFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.removeOnAnnotationUpdatedListener(pageLayout.getPageView());
            fragment.removeOnAnnotationUpdatedListener(pageLayout);
            if (pageLayout.getPageEditor() != null) {
                fragment.getAnnotationEventDispatcher().removeOnAnnotationSelectedListener(pageLayout.getPageEditor());
            }
        }
        // The layout is cleared and pooled. It stays out of the hierarchy until addPage binds it
        // again.
        pageLayout.recycle();
        recycledPages.add(pageLayout);
    }

    private void removeAllPages() {
        // Backwards, so removing a child doesn't shift the next index.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final PageLayout child = getChildAt(i);
            removeViewInLayout(child);
            recyclePage(child);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Pages are sized by the layout manager, not by these params.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public PageLayout getChildAt(int index) {
        // addPage is the only place children are added, and it adds only PageLayouts, so the cast
        // holds.
        return (PageLayout) super.getChildAt(index);
    }

    @Nullable
    public PageLayout getChildWithPageIndex(int pageIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            final PageLayout child = getChildAt(i);
            // Pooled or unbound layouts have no state and never match.
            if (child.hasState() && child.getState().getPageIndex() == pageIndex) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void computeScroll() {
        final LayoutManager layoutManager = this.layoutManager;
        if (layoutManager == null) {
            return;
        }
        // The layout manager's scroll steps may also be taken by others (its idle check takes
        // one), so a layout that differs from the last frame's counts as moving too.
        final boolean moving = layoutManager.computeScroll() | layoutChanged(layoutManager);
        // While moving or zooming, pages are placed, scroll listeners told, and the state set to
        // DRAGGED under a finger or SETTLING otherwise. Another frame is requested, so this runs
        // again next frame.
        if (moving || layoutManager.isZooming()) {
            updatePages();
            notifyDocumentScrolled();
            setScrollState(layoutManager.isTouching() ? ScrollState.DRAGGED : ScrollState.SETTLING);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (!layoutManager.isTouching() && (scrollState != ScrollState.IDLE || layoutManager.isRestoringViewState() ||
            (currentPage >= 0 && layoutManager.getZoomScale(currentPage) != lastReportedZoom))) {
            // Everything came to rest after moving or zooming: run what waited for it and render
            // the pages in detail.
            layoutManager.executeOnScrollRunnables();
            // Setting IDLE and reporting the zoom make this branch's condition false on the
            // following frames unless a view state is still being restored, and no new frame is
            // requested here.
            setScrollState(ScrollState.IDLE);
            updatePages();
            // updateView(true) renders each page in full detail now that nothing moves.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).updateView(true);
            }
            notifyZoomIfChanged();
        }
    }

    private boolean layoutChanged(@NonNull LayoutManager layoutManager) {
        // A current page of -1 is read as page 0, so the layout manager is always asked about a
        // real page.
        final int page = Math.max(layoutManager.getCurrentPageIndex(), 0);
        // Scroll offsets, page index, page position and zoom go into one float array. Any
        // difference from the last frame's array counts as a change.
        final float[] layout = {getScrollX(), getScrollY(), page, layoutManager.getPageX(page), layoutManager.getPageY(page), layoutManager.getZoomScale(page)};
        final boolean changed = !java.util.Arrays.equals(layout, lastLayout);
        // Stored on every call, so the comparison is always with the previous frame.
        lastLayout = layout;
        return changed;
    }

    private void notifyZoomIfChanged() {
        final LayoutManager layoutManager = this.layoutManager;
        final InternalPdfDocument document = this.document;
        if (layoutManager == null || document == null || currentPage < 0) {
            return;
        }
        final float zoom = layoutManager.getZoomScale(currentPage);
        // Exact float comparison: any change in zoom, however small, is reported once and then
        // remembered.
        if (zoom != lastReportedZoom) {
            lastReportedZoom = zoom;
            if (documentListener != null) {
                documentListener.onDocumentZoomed(document, currentPage, zoom);
            }
        }
    }

    private void setScrollState(@NonNull ScrollState state) {
        // Listeners hear only actual changes, not the same state repeated each frame.
        if (scrollState != state) {
            scrollState = state;
            if (documentScrollListener != null) {
                documentScrollListener.onScrollStateChanged(state);
            }
        }
    }

    private void notifyDocumentScrolled() {
        final LayoutManager layoutManager = this.layoutManager;
        if (documentScrollListener != null && layoutManager != null) {
            // The ranges are the scrollable extent minus the view's size, that is, the largest
            // offset: content 3000 px tall in a 1000 px view gives 2000.
            documentScrollListener.onDocumentScrolled(layoutManager.getHorizontalScrollbarOffset(), layoutManager.getVerticalScrollbarOffset(),
                layoutManager.getHorizontalScrollbarRange() - getWidth(), layoutManager.getVerticalScrollbarRange() - getHeight(),
                getWidth(), getHeight());
        }
    }

    /** Called by the layout manager once a saved view state has been applied. */
    public void onViewStateRestored(@NonNull LayoutManager.ViewState viewState) {
        updatePages();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).updateView(true);
        }
        // Taking the restored zoom as already reported keeps notifyZoomIfChanged from announcing
        // it.
        lastReportedZoom = viewState.currentZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final LayoutManager layoutManager = this.layoutManager;
        if (layoutManager == null) {
            // Declining the down means the rest of this gesture doesn't come here.
            return false;
        }
        final int action = event.getActionMasked();
        // Each gesture starts fresh. The interaction listener hears of it, the drag flag and
        // remainders are reset, the layout manager learns of the finger and a velocity tracker is
        // obtained.
        if (action == MotionEvent.ACTION_DOWN) {
            if (onDocumentInteractionListener != null) {
                onDocumentInteractionListener.onDocumentInteraction();
            }
            scrolledInGesture = false;
            scrollRemainderX = scrollRemainderY = 0;
            layoutManager.onDown();
            velocityTracker = VelocityTracker.obtain();
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        // Pinches are detected only while zooming is enabled; the coordinator still gets every
        // event.
        if (zoomingEnabled) {
            scaleGestureDetector.onTouchEvent(event);
        }
        gestureCoordinator.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A fling follows only an up after a drag actually scrolled, and never during a pinch;
            // a cancel never flings.
            if (action == MotionEvent.ACTION_UP && scrolledInGesture && velocityTracker != null && !scaleGestureDetector.isInProgress()) {
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                // The layout managers take the velocity of the scroll position, against the finger.
                layoutManager.onFling((int) -velocityTracker.getXVelocity(), (int) -velocityTracker.getYVelocity());
            }
            // Called for every up or cancel, after any fling has started.
            layoutManager.onUp(false);
            // The tracker is handed back to the system; the next down obtains a new one.
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            // SETTLING is set even without a fling; computeScroll moves the state on to IDLE once
            // nothing moves.
            setScrollState(ScrollState.SETTLING);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // Every event is consumed, so the whole gesture comes to this view.
        return true;
    }

    @Nullable
    private PageLayout findPageAt(@NonNull MotionEvent event) {
        // The touch is shifted by the scroll offset into the children's coordinates, where pages
        // are placed: a touch at y 300, scrolled by 2000, tests y 2300.
        final int x = (int) event.getX() + getScrollX();
        final int y = (int) event.getY() + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            final PageLayout child = getChildAt(i);
            // Left and top edges belong to the page, right and bottom edges do not; the first page
            // containing the point wins.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /** Hands taps and long presses to the page under the finger, in that page's coordinates. */
    private class PagesGestureReceiver implements GestureReceiver {
        /**
         * The page under the finger at down. Up, cancel and scroll go to it even after the finger
         * has moved off it.
         */
        @Nullable private PageLayout touchedPage;

        @NonNull
        private MotionEvent toPage(@NonNull MotionEvent event, @NonNull PageLayout page) {
            // A copy is offset, so the original event keeps its coordinates for the other
            // receivers.
            final MotionEvent pageEvent = MotionEvent.obtain(event);
            // Adds the scroll and subtracts the page's position: touch x 50, scroll x 0 and page
            // left 20 give page x 30.
            pageEvent.offsetLocation(getScrollX() - page.getLeft(), getScrollY() - page.getTop());
            return pageEvent;
        }

        @Nullable
        private GestureReceiver receiverOf(@Nullable PageLayout page) {
            return page == null ? null : page.getGestureReceiver();
        }

        @Override
        public void onDown(@NonNull MotionEvent e) {
            touchedPage = findPageAt(e);
            final GestureReceiver receiver = receiverOf(touchedPage);
            if (receiver != null) receiver.onDown(toPage(e, touchedPage));
        }

        @Override
        public void onUp(@NonNull MotionEvent e) {
            final GestureReceiver receiver = receiverOf(touchedPage);
            if (receiver != null) receiver.onUp(toPage(e, touchedPage));
        }

        @Override
        public void onCancel(@NonNull MotionEvent e) {
            final GestureReceiver receiver = receiverOf(touchedPage);
            if (receiver != null) receiver.onCancel(toPage(e, touchedPage));
        }

        @Override
        public boolean onTap(@NonNull MotionEvent e) {
            final PageLayout page = findPageAt(e);
            // A tap outside every page goes to the document listener as a document click.
            if (page == null) {
                return documentListener != null && documentListener.onDocumentClick();
            }
            final MotionEvent pageEvent = toPage(e, page);
            final GestureReceiver receiver = page.getGestureReceiver();
            // A page gets the tap only when it says it wants it.
            return receiver.isInterestedInGesture(Gesture.Tap, pageEvent) && receiver.onTap(pageEvent);
        }

        @Override
        public boolean onLongPress(@NonNull MotionEvent e) {
            final PageLayout page = findPageAt(e);
            return page != null && page.getGestureReceiver().onLongPress(toPage(e, page));
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            final PageLayout page = findPageAt(e);
            return page != null && page.getGestureReceiver().onDoubleTap(toPage(e, page));
        }

        @Override
        public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            final GestureReceiver receiver = receiverOf(touchedPage);
            return receiver != null && receiver.onScroll(toPage(e1, touchedPage), toPage(e2, touchedPage), distanceX, distanceY);
        }

        @Override
        public boolean isDisallowInterceptGesture(@NonNull MotionEvent downEvent) {
            final PageLayout page = findPageAt(downEvent);
            return page != null && page.getGestureReceiver().isDisallowInterceptGesture(toPage(downEvent, page));
        }

        @Override
        public boolean isInterestedInGesture(@NonNull Gesture gesture, @NonNull MotionEvent downEvent) {
            final PageLayout page = findPageAt(downEvent);
            if (page == null) {
                // Outside every page only taps are wanted, so they can reach the document click in
                // onTap.
                return gesture == Gesture.Tap;
            }
            return page.getGestureReceiver().isInterestedInGesture(gesture, toPage(downEvent, page));
        }
    }

    /** Drags move the document, unless a pinch is under way. */
    private class ScrollGestureReceiver extends SimpleGestureReceiver {
        @Override
        public boolean isInterestedInScroll(@NonNull MotionEvent downEvent) {
            return scrollingEnabled;
        }

        @Override
        public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            final LayoutManager layoutManager = DocumentView.this.layoutManager;
            // While a pinch is in progress, drags don't move the document but are still reported
            // as handled.
            if (layoutManager == null || scaleGestureDetector.isInProgress()) {
                return true;
            }
            // Whole pixels are passed on and the fractions kept for the next step.
            scrollRemainderX += distanceX;
            scrollRemainderY += distanceY;
            // Steps of 2.6 and then 2.6 pass 2 and keep 0.6, then pass 3 of 3.2 and keep 0.2. The
            // cast truncates toward zero, so negative drags carry their fractions the same way.
            final int dx = (int) scrollRemainderX;
            final int dy = (int) scrollRemainderY;
            scrollRemainderX -= dx;
            scrollRemainderY -= dy;
            // Marks the gesture for a fling when it ends.
            scrolledInGesture = true;
            setScrollState(ScrollState.DRAGGED);
            return layoutManager.onScroll(dx, dy);
        }
    }

    /** A double tap zooms in, or back out when zoomed. */
    private class DoubleTapZoomGestureReceiver extends SimpleGestureReceiver {
        @Override
        public boolean isInterestedInDoubleTap(@NonNull MotionEvent downEvent) {
            return zoomingEnabled;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            final LayoutManager layoutManager = DocumentView.this.layoutManager;
            // The tap point is passed in this view's coordinates, not a page's.
            return layoutManager != null && layoutManager.onDoubleTap((int) e.getX(), (int) e.getY());
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            final LayoutManager layoutManager = DocumentView.this.layoutManager;
            // Returning false declines the pinch, and the detector then doesn't call onScale for
            // it.
            return zoomingEnabled && layoutManager != null &&
                layoutManager.onScaleBegin(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            final LayoutManager layoutManager = DocumentView.this.layoutManager;
            if (layoutManager == null) {
                return false;
            }
            layoutManager.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            // Requests a frame so computeScroll places the pages at the new zoom.
            ViewCompat.postInvalidateOnAnimation(DocumentView.this);
            return true;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            final LayoutManager layoutManager = DocumentView.this.layoutManager;
            if (layoutManager != null) {
                layoutManager.onScaleEnd(detector.getScaleFactor());
            }
        }
    }

    @Override
    public boolean onPageViewClicked(@NonNull PageView page, @Nullable MotionEvent event, @Nullable PointF pdfPoint, @Nullable Annotation annotation) {
        final InternalPdfDocument document = this.document;
        // Only pages bound to a state report clicks. The listener's answer tells whether the click
        // was handled.
        return documentListener != null && document != null && page.getParentView().hasState() &&
            documentListener.onPageClick(document, page.getParentView().getState().getPageIndex(), event, pdfPoint, annotation);
    }

    @Override
    public boolean onPageViewLongPress(@NonNull PageView page, @Nullable MotionEvent event, @Nullable PointF pdfPoint, @Nullable Annotation annotation) {
        // Long presses on a page are never handled here.
        return false;
    }

    @Override
    public void onPageRendered(@NonNull PageView page, @NonNull PageView.RenderType renderType) {
        // The page's layout hears first. Then, if every page the user sees has its low-resolution
        // render, the listeners are told; this repeats for each later render, so they may hear it
        // more than once.
        page.getParentView().onPageRendered();
        for (int i = 0; i < getChildCount(); i++) {
            final PageLayout child = getChildAt(i);
            if (child.isPageVisibleToUser() && !child.getPageView().hasRenderedLowRes()) {
                return;
            }
        }
        for (OnVisiblePagesRenderedListener listener : visiblePagesRenderedListeners) {
            listener.onVisiblePagesRendered();
        }
    }

    @Override
    public void onMediaPlaybackChange(@NonNull MediaContent mediaContent, boolean playing, int positionMs) {
        final Annotation annotation = mediaContent.getMediaAnnotation();
        // Keyed by page index and object number, such as "3:42", so a later report for the same
        // media replaces the earlier one. The LinkedHashMap keeps the order in which each key was
        // first reported.
        mediaContentStates.put(annotation.getPageIndex() + ":" + annotation.getObjectNumber(),
            new MediaContentState(annotation.getPageIndex(), annotation.getObjectNumber(), playing, positionMs));
    }

    /** The form element being edited on one of the pages, or null. */
    @Nullable
    public FormElement getSelectedFormElement() {
        for (int i = 0; i < getChildCount(); i++) {
            // The first page, in child order, with a selected form element wins.
            final FormElement formElement = getChildAt(i).getFormEditor().getSelectedFormElement();
            if (formElement != null) {
                return formElement;
            }
        }
        return null;
    }

    /** Where the media of the pages are in their playback. */
    @NonNull
    public List<MediaContentState> getMediaContentStates() {
        return new ArrayList<>(mediaContentStates.values());
    }

    /** Sets where the media of the pages are to play from, as when the viewer is restored. */
    public void setMediaContentStates(@NonNull List<MediaContentState> states) {
        mediaContentStates.clear();
        for (MediaContentState state : states) {
            // Uses the same key format as onMediaPlaybackChange, so restored states and later
            // reports replace each other.
            mediaContentStates.put(state.getAnnotationPageIndex() + ":" + state.getAnnotationObjNum(), state);
        }
        for (int i = 0; i < getChildCount(); i++) {
            final MediaPlayer mediaPlayer = getChildAt(i).getMediaPlayer();
            if (mediaPlayer != null) {
                // Every player gets the states of all pages, not only those of its own page.
                mediaPlayer.setState(getMediaContentStates());
            }
        }
    }

    @Override
    public void notifyPageUpdated(int pageIndex) {
        final InternalPdfDocument document = this.document;
        if (documentListener != null && document != null) {
            documentListener.onPageUpdated(document, pageIndex);
        }
    }

    /** The annotations were changed: their listeners hear of it and their pages are drawn anew. */
    public void notifyAnnotationsHaveChanged(@NonNull List<Annotation> annotations) {
        final PdfFragment fragment = this.fragment;
        // Nothing is passed on before a fragment is set.
        if (fragment != null) {
            for (Annotation annotation : annotations) {
                fragment.notifyAnnotationHasChanged(annotation);
            }
        }
    }

    // region Annotation selection, editing and creation

    @Nullable
    public AnnotationViewsFactory getAnnotationViewsFactory() {
        return annotationViewsFactory;
    }

    @Nullable
    public OnEditRecordedListener getOnEditRecordedListener() {
        return onEditRecordedListener;
    }

    @NonNull
    public AnnotationEventDispatcher getAnnotationEventDispatcher() {
        final PdfFragment fragment = this.fragment;
        // Throws until configureWithFragment or setDocument has set the fragment.
        if (fragment == null) {
            throw new IllegalStateException("The document view is not configured with a fragment yet.");
        }
        return fragment.getAnnotationEventDispatcher();
    }

    @NonNull
    public AnnotationThemeConfiguration getAnnotationThemeConfiguration() {
        // Built on first use and kept from then on.
        if (annotationThemeConfiguration == null) {
            annotationThemeConfiguration = new AnnotationThemeConfiguration(getContext());
        }
        return annotationThemeConfiguration;
    }

    /** Lets the user sign a tapped signature field; there is one once the fragment configured the view. */
    @Nullable
    public SignatureFormSigningHandler getSignatureFormSigningHandler() {
        return signatureFormSigningHandler;
    }

    /** Deletes, copies and edits the selected annotations; there is one once the fragment configured the view. */
    @NonNull
    public AnnotationEditingSpecialModeHandler getAnnotationEditingHandler() {
        final AnnotationEditingSpecialModeHandler handler = annotationEditingHandler;
        if (handler == null) {
            throw new IllegalStateException("The document view is not configured with a fragment yet.");
        }
        return handler;
    }

    /** The text selected in the text selection mode, or null. */
    @Nullable
    public TextSelection getTextSelection() {
        return textSelection;
    }

    /** Shows the text selection on its page; the selection mode lasts until it is dropped. */
    public void enterTextSelectionMode(@NonNull TextSelection textSelection) {
        // Annotation selections are cleared first, since the text selection takes over.
        clearSelectedAnnotations();
        this.textSelection = textSelection;
        interactionMode = InteractionMode.TEXT_SELECTION;
        final PageLayout pageLayout = getChildWithPageIndex(textSelection.getPageIndex());
        // Only the page of the selection enters the mode, and only if it is in view.
        if (pageLayout != null) {
            pageLayout.getSpecialModeView().enterTextSelectionMode(textSelection, new TextSelectionSpecialModeHandler(this));
        }
    }

    /** The page whose text is being edited, or null outside the content editing mode. */
    @Nullable
    public ContentEditingState getContentEditingState() {
        for (int i = 0; i < getChildCount(); i++) {
            final PageLayout pageLayout = getChildAt(i);
            final PageModeHandler mode = pageLayout.getSpecialModeView().getCurrentMode();
            // The first bound page whose current mode is content editing gives the page index.
            if (pageLayout.hasState() && mode != null && mode.getPageModeHandlerType() == PageModeHandlerType.CONTENT_EDITING) {
                return new ContentEditingState(pageLayout.getState().getPageIndex());
            }
        }
        return null;
    }

    @Nullable
    public CopyPasteManager getCopyPasteManager() {
        return copyPasteManager;
    }

    @NonNull
    public InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public boolean isInSpecialMode() {
        return interactionMode != InteractionMode.NONE;
    }

    /** Whether the tool that selects several annotations at once is active. */
    public boolean isAnnotationMultiSelectionActive() {
        return interactionMode == InteractionMode.ANNOTATION_CREATION && getActiveAnnotationTool() == AnnotationTool.ANNOTATION_MULTI_SELECTION;
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        return interactionMode == InteractionMode.ANNOTATION_CREATION && annotationCreationHandler != null
            ? annotationCreationHandler.getActiveAnnotationTool() : null;
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        return interactionMode == InteractionMode.ANNOTATION_CREATION && annotationCreationHandler != null
            ? annotationCreationHandler.getActiveAnnotationToolVariant() : null;
    }

    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool) {
        enterAnnotationCreationMode(annotationTool, AnnotationToolVariant.defaultVariant());
    }

    /** Every page in view (and each that comes into view) creates annotations with the tool. */
    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool, @NonNull AnnotationToolVariant annotationToolVariant) {
        final AnnotationCreationSpecialModeHandler handler = annotationCreationHandler;
        if (handler == null) {
            return;
        }
        // Content editing is left first, which finishes its edits; any other mode is simply
        // replaced.
        if (interactionMode == InteractionMode.CONTENT_EDITING) {
            exitCurrentlyActiveMode();
        }
        // The multi-selection tool keeps the current selection; every other tool clears it.
        if (annotationTool != AnnotationTool.ANNOTATION_MULTI_SELECTION) {
            clearSelectedAnnotations();
        }
        handler.setActiveTool(annotationTool, annotationToolVariant);
        interactionMode = InteractionMode.ANNOTATION_CREATION;
        // Pages already in view enter the mode here; addPage enters it for those that come later.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getSpecialModeView().enterAnnotationCreationMode(annotationTool, annotationToolVariant, handler);
        }
    }

    /** Every page in view (and each that comes into view) edits its text blocks through the document's content editor. */
    public void enterContentEditingMode() {
        final InternalPdfDocument document = this.document;
        final PdfFragment fragment = this.fragment;
        final OnEditRecordedListener editRecordedListener = onEditRecordedListener;
        // Needs a document, a fragment and an edit listener; without any of them the call does
        // nothing.
        if (document == null || fragment == null || editRecordedListener == null) {
            return;
        }
        // Any earlier mode is left first, including an earlier content editing session, whose
        // edits are then finished.
        exitCurrentlyActiveMode();
        // Each session gets a new handler and content editor; addPage hands the same handler to
        // pages that scroll into view.
        contentEditingHandler = new ContentEditingSpecialModeHandler(new ContentEditorImpl(document), fragment, editRecordedListener);
        interactionMode = InteractionMode.CONTENT_EDITING;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).hasState()) {
                getChildAt(i).getSpecialModeView().enterContentEditingMode(contentEditingHandler);
            }
        }
        // Listeners hear of the mode after every page in view has entered it.
        for (OnContentEditingModeChangeListener listener : contentEditingModeChangeListeners) {
            listener.onEnterContentEditingMode(contentEditingHandler);
        }
    }

    /** Tells of the content-editing mode starting and ending. */
    @NonNull
    public ContentEditingManager getContentEditingManager() {
        return this;
    }

    @Override
    public void addOnContentEditingModeChangeListener(@NonNull OnContentEditingModeChangeListener listener) {
        contentEditingModeChangeListeners.add(listener);
    }

    @Override
    public void removeOnContentEditingModeChangeListener(@NonNull OnContentEditingModeChangeListener listener) {
        contentEditingModeChangeListeners.remove(listener);
    }

    /** The handler of the content-editing mode, while the mode is on. */
    @Nullable
    public ContentEditingSpecialModeHandler getContentEditingHandler() {
        return contentEditingHandler;
    }

    /** Leaves the mode: the tool is put down and the selection cleared. */
    public void exitCurrentlyActiveMode() {
        interactionMode = InteractionMode.NONE;
        textSelection = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getSpecialModeView().exitSpecialMode();
        }
        final ContentEditingSpecialModeHandler exitedContentEditingHandler = contentEditingHandler;
        // The field is cleared before finishing, so getContentEditingHandler returns null while
        // the edits are written and the listeners are told.
        contentEditingHandler = null;
        if (exitedContentEditingHandler != null) {
            // The edits go into the document, and the pages in view are drawn from it anew.
            exitedContentEditingHandler.finishContentEditing();
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).hasState()) refreshPage(getChildAt(i).getState().getPageIndex());
            }
            for (OnContentEditingModeChangeListener listener : contentEditingModeChangeListeners) {
                listener.onExitContentEditingMode(exitedContentEditingHandler);
            }
        }
        // Selections are cleared last, whatever the mode was.
        clearSelectedAnnotations();
    }

    /** Selects the annotations (on the pages in view), which enters the editing mode for them. */
    public void enterAnnotationEditingMode(@NonNull List<Annotation> annotations) {
        setSelectedAnnotations(annotations, false);
    }

    /** Selects the annotations on their pages in view; each page's earlier selection is replaced. */
    public void setSelectedAnnotations(@NonNull List<Annotation> annotations, boolean annotationCreated) {
        for (int i = 0; i < getChildCount(); i++) {
            final PageLayout pageLayout = getChildAt(i);
            // Each page gets only its own annotations, and a page given none has its selection
            // cleared. Pages out of view are not reached.
            final List<Annotation> onPage = new ArrayList<>();
            for (Annotation annotation : annotations) {
                if (pageLayout.hasState() && annotation.getPageIndex() == pageLayout.getState().getPageIndex()) {
                    onPage.add(annotation);
                }
            }
            if (onPage.isEmpty()) {
                pageLayout.getPageEditor().clearSelection();
            } else {
                pageLayout.getPageEditor().setSelectedAnnotations(annotationCreated, onPage);
            }
        }
    }

    /** The selected annotations of all pages in view. */
    @NonNull
    public List<Annotation> getSelectedAnnotations() {
        final List<Annotation> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            final PageEditor pageEditor = getChildAt(i).getPageEditor();
            if (pageEditor != null) {
                selected.addAll(pageEditor.getSelectedAnnotations());
            }
        }
        return selected;
    }

    /** Clears the selection of every page; whether there was one. */
    public boolean clearSelectedAnnotations() {
        boolean cleared = false;
        for (int i = 0; i < getChildCount(); i++) {
            final PageEditor pageEditor = getChildAt(i).getPageEditor();
            if (pageEditor != null) {
                // |= calls every editor even after one reports a cleared selection, which || would
                // skip.
                cleared |= pageEditor.clearSelection();
            }
        }
        return cleared;
    }

    @Override
    public boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean annotationCreated) {
        // Every selection is allowed.
        return true;
    }

    @Override
    public void onAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated) {
    }

    /** A selection was made: its annotations are edited. */
    @Override
    public void onAnnotationSelectionFinished(@NonNull List<Annotation> annotations, boolean annotationCreated) {
        final AnnotationEditingSpecialModeHandler handler = annotationEditingHandler;
        if (handler != null) {
            // The editing handler gets every selected annotation of the pages in view, not only
            // those of this event.
            handler.selectAnnotationForEditing(getSelectedAnnotations());
        }
        // Only NONE switches to editing; creation and other modes stay as they are.
        if (interactionMode == InteractionMode.NONE) {
            interactionMode = InteractionMode.ANNOTATION_EDITING;
        }
    }

    /** The last selected annotation was deselected: editing ends. */
    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean reselected) {
        // Editing ends only when the annotation wasn't reselected and nothing is selected on any
        // page in view.
        if (reselected || !getSelectedAnnotations().isEmpty()) {
            return;
        }
        final AnnotationEditingSpecialModeHandler handler = annotationEditingHandler;
        if (handler != null) {
            handler.selectAnnotationForEditing(null);
        }
        // Only the editing mode falls back to NONE; other modes stay.
        if (interactionMode == InteractionMode.ANNOTATION_EDITING) {
            interactionMode = InteractionMode.NONE;
        }
    }

    /** The note editor is a dialog of the fragment, shown on its parent's fragment manager as its other dialogs are. */
    @Override
    public void showAnnotationEditor(@NonNull Annotation annotation, boolean readOnly) {
        final PdfFragment fragment = this.fragment;
        if (fragment == null) {
            PdfLog.w(LOG_TAG, "No fragment to show the annotation editor for " + annotation + ".");
            return;
        }
        final NoteEditorFragment editor = NoteEditorFragment.newInstance(readOnly);
        editor.setFragment(fragment, onEditRecordedListener);
        editor.bindAnnotation(annotation);
        // Shown under FRAGMENT_TAG, the tag setDocument looks for to restore an editor after the
        // activity is recreated.
        editor.show(fragment.getParentFragmentManager(), NoteEditorFragment.FRAGMENT_TAG);
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        refreshPageOf(annotation);
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        final PageLayout pageLayout = getChildWithPageIndex(annotation.getPageIndex());
        if (pageLayout != null && pageLayout.getPageEditor() != null) {
            // Only the page editor is told; unlike creation and removal, the page image is not
            // rendered again here.
            pageLayout.getPageEditor().onAnnotationUpdated(annotation);
        }
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        refreshPageOf(annotation);
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
    }

    /** An annotation was added to or removed from a page in view: the page's image is drawn anew. */
    private void refreshPageOf(@NonNull Annotation annotation) {
        refreshPage(annotation.getPageIndex());
    }

    /** The page's image is drawn anew if the page is in view. */
    private void refreshPage(int pageIndex) {
        final InternalPdfDocument document = this.document;
        // Pages out of view are skipped.
        if (document == null || getChildWithPageIndex(pageIndex) == null) {
            return;
        }
        // The page's cached bitmaps are dropped on a background thread, and the page renders again
        // on the main thread. It is looked up again there, since it may have left view in the
        // meantime.
        Modules.getBitmapCache().invalidateForPage(document, pageIndex)
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
                final PageLayout pageLayout = getChildWithPageIndex(pageIndex);
                if (pageLayout != null) {
                    // The callback reports the update to the document listener through
                    // notifyPageUpdated.
                    pageLayout.refreshRendering(true, (pageView, renderType) -> notifyPageUpdated(pageIndex));
                }
            }, throwable -> PdfLog.e(LOG_TAG, throwable, "Failed to refresh a page."));
    }

    /** Scrolls (and with zoom, zooms) so that the rect of the page, in PDF points, is in view. */
    public void scrollTo(@NonNull RectF pdfRect, int pageIndex, long duration, boolean zoom) {
        if (layoutManager != null) {
            layoutManager.scrollTo(pdfRect, pageIndex, duration, zoom);
            // Requests a frame so computeScroll runs the scroll.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Nullable
    public PopupToolbar createNewPopupToolbar() {
        return new PopupToolbar(getContext());
    }

    /** Shows the toolbar at the point of the page, in PDF points; it replaces the toolbar shown before. */
    public void showPopupToolbar(@NonNull PopupToolbar popupToolbar, int pageIndex, float x, float y) {
        dismissActivePopupToolbar();
        final float[] point = {x, y};
        // Maps the PDF point through the page's place and the scroll into this view's pixels.
        getPdfToDocumentViewTransformation(pageIndex, null).mapPoints(point);
        activePopupToolbar = popupToolbar;
        popupToolbar.show(this, (int) point[0], (int) point[1]);
    }

    public void dismissActivePopupToolbar() {
        if (activePopupToolbar != null) {
            activePopupToolbar.dismiss();
            activePopupToolbar = null;
        }
    }

    public void dismissAllPopupToolbars() {
        dismissActivePopupToolbar();
        hideMeasurementTextPopup();
    }

    /** Magnifies the document under a dragged measurement handle. */
    @Nullable
    public MagnifierManager getMagnifierManager() {
        // Created lazily, and only on Android 9 (API 28) or later; on earlier versions this is
        // always null.
        if (magnifierManager == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            magnifierManager = new MagnifierManager(this);
        }
        return magnifierManager;
    }

    /** Shows the value of the measurement being changed at the top of the view. */
    public void showMeasurementPopupText(@NonNull String text) {
        // The popup and its text view are built once and reused; later calls only change the text.
        if (measurementPopup == null) {
            final TextView textView = new TextView(getContext());
            textView.setBackgroundColor(new MeasurementToolsThemeConfiguration(getContext()).getMeasurementValuePopupBackgroundColor());
            final int padding = ViewUtils.dpToPx(getContext(), 8);
            textView.setPadding(padding, padding, padding, padding);
            measurementPopup = new PopupWindow(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        }
        ((TextView) measurementPopup.getContentView()).setText(text);
        // Shown only while the view is attached to a window, since showing needs a window token.
        if (!measurementPopup.isShowing() && getWindowToken() != null) {
            measurementPopup.showAtLocation(this, android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void hideMeasurementTextPopup() {
        if (measurementPopup != null) {
            measurementPopup.dismiss();
            // Dropped after dismissing, so the next text builds a new popup.
            measurementPopup = null;
        }
    }

    // endregion

    public int getPage() {
        // Before there is a layout manager, the requested page is returned, or PAGE_NOT_SET if
        // none was requested.
        return layoutManager != null ? layoutManager.getCurrentPageIndex() : pendingPage;
    }

    public void setPage(int pageIndex, boolean animate) {
        if (layoutManager != null) {
            layoutManager.setPage(pageIndex, animate);
        } else {
            // Kept until createLayoutManager applies it, unless a pending view state is applied
            // instead.
            pendingPage = pageIndex;
        }
    }

    public void gotoNextPage(boolean animate) {
        final int page = getPage();
        // With a spread of pages 4 and 5, the next page is 6 whichever of the two is current; past
        // the last page nothing happens.
        final int next = Math.max(page, getSiblingPageIndex(page)) + 1;
        if (next < getPageCount()) {
            setPage(next, animate);
        }
    }

    public void gotoPreviousPage(boolean animate) {
        final int page = getPage();
        final int sibling = getSiblingPageIndex(page);
        // The earlier page of a spread counts: from pages 4 and 5 it goes to 3, and from page 0
        // nothing happens.
        final int first = sibling == LayoutManager.PAGE_NOT_SET ? page : Math.min(page, sibling);
        if (first > 0) {
            setPage(first - 1, animate);
        }
    }

    public int getSiblingPageIndex(int pageIndex) {
        return layoutManager != null ? layoutManager.getSiblingPageIndex(pageIndex) : LayoutManager.PAGE_NOT_SET;
    }

    public float getZoomScale(int pageIndex) {
        // 1, meaning no zoom, before there is a layout manager.
        return layoutManager != null ? layoutManager.getZoomScale(pageIndex) : 1f;
    }

    /** Zooms the page to the scale around the PDF point. */
    public void zoomTo(int x, int y, int pageIndex, float zoomScale, long duration) {
        if (layoutManager != null) {
            layoutManager.zoomTo(x, y, pageIndex, zoomScale, duration);
        }
    }

    @Nullable
    public LayoutManager.ViewState getViewState() {
        // Without a layout manager the pending state is returned, so a state saved before layout
        // survives another save.
        return layoutManager != null ? layoutManager.getViewState() : pendingViewState;
    }

    /** Shows the saved state; kept until the view is laid out when there is no layout yet. */
    public void setViewState(@NonNull LayoutManager.ViewState viewState) {
        if (layoutManager != null) {
            layoutManager.setViewState(viewState);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            pendingViewState = viewState;
        }
    }

    /** The indices of the pages in view, in ascending order. */
    @NonNull
    public List<Integer> getVisiblePages() {
        final List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            final PageLayout child = getChildAt(i);
            // Only pages the layout says the user sees are listed. They are sorted because child
            // order follows when pages were added.
            if (child.isPageVisibleToUser()) {
                pages.add(child.getState().getPageIndex());
            }
        }
        Collections.sort(pages);
        return pages;
    }

    /** Sets the rect to the part of the page in view, in PDF coordinates; false when the page isn't in view. */
    public boolean getVisiblePdfRect(@NonNull RectF rect, int pageIndex) {
        final PageLayout child = getChildWithPageIndex(pageIndex);
        if (child == null) {
            return false;
        }
        // The part of the layout shown, in its own pixels, converted through the page's
        // PDF-to-view matrix into PDF coordinates.
        final Rect visible = child.getLocalVisibleRect();
        if (visible.isEmpty()) {
            return false;
        }
        rect.set(visible);
        TransformationUtils.convertViewRectToPdfRect(rect, child.getPdfToViewTransformation(null));
        return true;
    }

    /** The matrix from PDF points of the page to pixels of its page layout. */
    @NonNull
    public Matrix getPdfToPageLayoutTransformation(int pageIndex, @Nullable Matrix outMatrix) {
        if (layoutManager == null) {
            // Without a layout manager the identity matrix is returned, reusing outMatrix when one
            // is given.
            final Matrix matrix = outMatrix != null ? outMatrix : new Matrix();
            matrix.reset();
            return matrix;
        }
        return layoutManager.getPdfToPageLayoutTransformation(pageIndex, outMatrix);
    }

    /** The matrix from PDF points of the page to pixels of this view. */
    @NonNull
    public Matrix getPdfToDocumentViewTransformation(int pageIndex, @Nullable Matrix outMatrix) {
        final Matrix matrix = getPdfToPageLayoutTransformation(pageIndex, outMatrix);
        if (layoutManager != null) {
            // Adds the page's place in the layout minus the scroll: a page at y 3000, scrolled by
            // 2800, starts at view y 200.
            matrix.postTranslate(layoutManager.getPageX(pageIndex) - getScrollX(), layoutManager.getPageY(pageIndex) - getScrollY());
        }
        return matrix;
    }

    public boolean isIdle() {
        // True without a layout manager, as nothing can move.
        return layoutManager == null || layoutManager.isIdle();
    }

    public boolean isScrolling() {
        return scrollState != ScrollState.IDLE;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        // Read through the scroll receiver's interest check for each gesture.
        this.scrollingEnabled = scrollingEnabled;
    }

    public boolean isZoomingEnabled() {
        return zoomingEnabled;
    }

    public void setZoomingEnabled(boolean zoomingEnabled) {
        // Checked on every event before the pinch detector is fed, at pinch start and for double
        // taps.
        this.zoomingEnabled = zoomingEnabled;
    }

    public void setDocumentListener(@Nullable DocumentListener documentListener) {
        this.documentListener = documentListener;
    }

    public void setDocumentScrollListener(@Nullable DocumentScrollListener documentScrollListener) {
        this.documentScrollListener = documentScrollListener;
    }

    public void setOnDocumentInteractionListener(@Nullable OnDocumentInteractionListener listener) {
        this.onDocumentInteractionListener = listener;
    }

    public void addOnVisiblePagesRenderedListener(@NonNull OnVisiblePagesRenderedListener listener) {
        visiblePagesRenderedListeners.add(listener);
    }

    public void removeOnVisiblePagesRenderedListener(@NonNull OnVisiblePagesRenderedListener listener) {
        visiblePagesRenderedListeners.remove(listener);
    }

    public void removeListeners() {
        final PdfFragment fragment = this.fragment;
        if (fragment != null) {
            // Undoes the registrations of configureWithFragment and setDocument; recyclePage
            // undoes those of the pages.
            fragment.removeOnAnnotationUpdatedListener(this);
            fragment.getAnnotationEventDispatcher().removeOnAnnotationSelectedListener(this);
            fragment.getAnnotationEventDispatcher().removeOnAnnotationDeselectedListener(this);
        }
        if (annotationInspector != null) {
            annotationInspector.removeListeners();
        }
        documentListener = null;
        documentScrollListener = null;
        onDocumentInteractionListener = null;
        visiblePagesRenderedListeners.clear();
    }

    /** Lets go of the pages and the document. */
    public void recycle() {
        // Pages are recycled first, which lets go of their subscriptions and listeners. Then the
        // pool itself is emptied, so nothing here holds the layouts.
        removeAllPages();
        recycledPages.clear();
        layoutManager = null;
        document = null;
    }

    /** Hears the first touch of the user on the document. */
    public interface OnDocumentInteractionListener {
        /**
         * Called from onTouchEvent at every down, so once per gesture.
         */
        void onDocumentInteraction();
    }

    /** Hears when every page in view has its image drawn. */
    public interface OnVisiblePagesRenderedListener {
        /**
         * Called from onPageRendered each time a render leaves every page the user sees with a
         * low-resolution image.
         */
        void onVisiblePagesRendered();
    }
}
