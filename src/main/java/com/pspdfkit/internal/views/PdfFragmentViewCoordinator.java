package com.pspdfkit.internal.views;

import com.pspdfkit.internal.utilities.ViewUtils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.preferences.AnnotationPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LazyObjectHolder;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.FormEditor;
import com.pspdfkit.internal.views.page.LoadingView;
import com.pspdfkit.internal.views.page.PageEditor;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfPasswordView;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

public final class PdfFragmentViewCoordinator {
    /**
     * This is the sentinel for "no background color set". getBackgroundColor() then falls back to
     * the light gray resource. A caller passing the color int -1 (opaque white) is treated as
     * unset.
     */
    private static final int COLOR_NOT_SET = -1;
    private static final long FRAGMENT_INITIALIZATION_SCHEDULER_SHUTDOWN_TIMEOUT_MS = 5000;
    private final PdfFragment fragment;
    private final OnEditRecordedListener onEditRecordedListener;
    private final SignatureFormSigningHandler signatureFormSigningHandler;
    private final AudioModeManager audioModeManager;
    LazyObjectHolder<DocumentView> lazyReadyDocumentView;
    LazyObjectHolder<CoordinatedViews> lazyCoordinatedViews;
    DocumentView documentView;
    private FrameLayout rootLayout;
    private AnnotationPreferencesManagerImpl annotationPreferences;
    private ContentEditingPreferencesManagerImpl contentEditingPreferencesManager;
    private AnnotationViewsFactory annotationViewsFactory;
    private AnnotationOverlayRenderStrategy annotationOverlayRenderStrategy;
    @ColorInt
    private int fragmentBackgroundColor = COLOR_NOT_SET;
    private Drawable pageLoadingDrawable;

    /**
     * Whether the initial page has been rendered.
     */
    private boolean initialPageRendered;

    private LoadingView loadingView;
    private ImageView pageLoadingDrawableView;
    private PriorityScheduler prepareFragmentContentsScheduler;
    private Disposable prepareFragmentContentsDisposable;

    public PdfFragmentViewCoordinator(PdfFragment fragment, OnEditRecordedListener onEditRecordedListener, @NonNull SignatureFormSigningHandler signatureFormSigningHandler, AudioModeManager audioModeManager) {
        this.lazyReadyDocumentView = new LazyObjectHolder<>();
        this.lazyCoordinatedViews = new LazyObjectHolder<>();

        this.fragment = fragment;
        this.onEditRecordedListener = onEditRecordedListener;
        this.signatureFormSigningHandler = signatureFormSigningHandler;
        this.audioModeManager = audioModeManager;
    }

    private void configureLoadingView(FrameLayout parent, LayoutInflater inflater) {
        // Create loading view.
        PdfConfiguration configuration = this.fragment.getConfiguration();
        Integer loadingDrawableId = configuration.getLoadingProgressDrawable();
        loadingView = new LoadingView(inflater.getContext(),
            loadingDrawableId, ThemeUtils.getDefaultBackgroundColor(inflater.getContext()),
            configuration.isInvertColors(),
            configuration.isToGrayscale());

        // These IDs are set on both the loading view and its throbber so each can be looked up by
        // ID.
        loadingView.setId(R.id.pspdf__fragment_loading_view);
        loadingView.getThrobber().setId(R.id.pspdf__fragment_throbber);

        // Hide the loading view if the progress bar is missing.
        if (loadingDrawableId == null) {
            loadingView.setVisibility(View.GONE);
        }

        // Add the loading view to the parent.
        parent.addView(loadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        @ColorInt
        final int loadingViewDefaultColor = ThemeUtils.getThemeColor(fragment.requireContext(), R.attr.pspdf__loading_view_background_color, R.color.pspdf__color_loading_view_default);
        loadingView.setBackgroundColor(loadingViewDefaultColor);
    }

    /**
     * This is synchronized with setAnnotationViewsFactory() and
     * setAnnotationOverlayRenderStrategy(), because the background preparation task calls it. A
     * factory injected earlier is reused, and a new one is created only when none was set.
     */
    private synchronized AnnotationViewsFactory createAnnotationViewsFactory() {
        if (annotationViewsFactory == null) {
            annotationViewsFactory = new AnnotationViewsFactoryImpl(fragment.requireContext(), fragment, fragment.getConfiguration());
            annotationViewsFactory.setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy);
        }
        return annotationViewsFactory;
    }

    /**
     * Creates a new scheduler for the fragment initialization.
     */
    @NonNull
    private PriorityScheduler createInitializationScheduler() {
        return Modules.getThreading().getNewPriorityScheduler("pspdfkit-fragment-initialization", Thread.MIN_PRIORITY);
    }

    /**
     * Returns null for a negative index or when no document is loaded, rather than asking the
     * document view.
     */
    @Nullable
    private PageLayout getPageLayoutForPage(int pageIndex) {
        // Don't bother trying to find the page layout if we don't have a page index.
        if (pageIndex < 0) {
            return null;
        }

        // Return nothing if no document is set or loaded yet.
        if (documentView == null || documentView.getDocument() == null) {
            return null;
        }

        return documentView.getChildWithPageIndex(pageIndex);
    }

    /**
     * Sets whether the initial page has been rendered.
     */
    private void setInitialPageRendered(boolean rendered) {
        this.initialPageRendered = rendered;
    }

    @UiThread
    private void releaseDocumentView(@Nullable DocumentView documentView) {
        if (documentView != null) {
            documentView.removeListeners();
            documentView.dismissAllPopupToolbars();
            documentView.recycle();
        }
    }

    public boolean clearSelectedAnnotations() {
        return documentView != null && documentView.clearSelectedAnnotations();
    }

    public void destroyViews() {
        // Cancel any pending asynchronous view and document loading tasks.
        prepareFragmentContentsDisposable = RxJavaUtils.safelyDispose(prepareFragmentContentsDisposable);

        if (prepareFragmentContentsScheduler != null) {
            prepareFragmentContentsScheduler.awaitShutdown(FRAGMENT_INITIALIZATION_SCHEDULER_SHUTDOWN_TIMEOUT_MS);
            prepareFragmentContentsScheduler = null;
        }

        // Destroy the views.
        lazyReadyDocumentView.finish();
        lazyCoordinatedViews.finish();

        // The document view is released before the root layout is emptied, so its listeners and
        // popup toolbars are detached while it is still attached.
        releaseDocumentView(this.documentView);
        this.documentView = null;

        if (annotationViewsFactory != null) {
            annotationViewsFactory.onDestroyViews();
            annotationViewsFactory = null;
        }

        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }

        // Only the ready-document holder is replaced. lazyCoordinatedViews keeps its finished
        // state, and prepareFragmentContents() returns early while it still reports initialized.
        this.lazyReadyDocumentView = new LazyObjectHolder<>();

        loadingView = null;
        pageLoadingDrawableView = null;

        // This resets the flag so the next set of views reports its own first render.
        initialPageRendered = false;
    }

    /**
     * Register the listener to be run on the next document view that is laid out.
     */
    public void enqueueOnDocumentViewReady(@NonNull PdfFragmentViewCoordinator.OnDocumentViewReadyRunnable runnable) {
        enqueueOnDocumentViewReady(runnable, false);
    }

    /**
     * Register the listener to be run on the next coordinated views that are created.
     */
    public void enqueueOnViewsCreated(@NonNull PdfFragmentViewCoordinator.OnViewsCreatedRunnable runnable) {
        enqueueOnViewsCreated(runnable, false);
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        if (documentView == null) {
            return null;
        }
        return documentView.getActiveAnnotationTool();
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        if (documentView == null) {
            return null;
        }
        return documentView.getActiveAnnotationToolVariant();
    }

    /**
     * @return The lazily created annotation preferences, shared with the document view.
     */
    @NonNull
    public AnnotationPreferencesManagerImpl getAnnotationPreferences(@NonNull Context dialogContext) {
        if (this.annotationPreferences == null) {
            this.annotationPreferences = new AnnotationPreferencesManagerImpl(dialogContext);
        }
        return this.annotationPreferences;
    }

    @ColorInt
    public int getBackgroundColor() {
        // This falls back to the light gray color until setBackgroundColor() has been applied to
        // the root layout.
        return fragmentBackgroundColor == COLOR_NOT_SET ? ContextCompat.getColor(fragment.requireContext(), R.color.pspdf__color_gray_light) : fragmentBackgroundColor;
    }

    public ContentEditingPreferencesManagerImpl getContentEditingPreferencesManager(@NonNull Context context) {
        if (contentEditingPreferencesManager == null) {
            contentEditingPreferencesManager = new ContentEditingPreferencesManagerImpl(context);
        }
        return contentEditingPreferencesManager;
    }

    @Nullable
    public ContentEditingState getContentEditingState() {
        if (documentView == null) {
            return null;
        }
        return documentView.getContentEditingState();
    }

    public double getDocumentLoadingProgress() {
        // When there is no loading view, this reports 1.0, meaning complete.
        return loadingView != null ? loadingView.getLoadingProgress() : 1.0;
    }

    /**
     * Returns the embedded {@link DocumentView} instance for interacting directly on the view,
     * or null if {@link #onCreateView(LayoutInflater)} was not called yet.
     *
     * @see #getDocumentViewAfterLayout()
     */
    @Nullable
    public DocumentView getDocumentView() {
        return getDocumentView(false);
    }

    /**
     * Returns an observable that will emit the document view after it has been laid out.
     */
    @Nullable
    public Single<DocumentView> getDocumentViewAfterLayout() {
        DocumentView documentView = this.lazyReadyDocumentView.get();
        if (documentView != null) {
            return Single.just(documentView);
        }
        return this.lazyReadyDocumentView.getAsync();
    }

    /**
     * Returns the current zoom level.
     *
     * @param pageIndex Index of the page on which the value should be retrieved.
     */
    public float getDocumentViewZoomScale(int pageIndex) {
        if (documentView == null) {
            return 1f;
        }
        return documentView.getZoomScale(pageIndex);
    }

    @Nullable
    public FormEditor getFormEditorForPage(int pageIndex) {
        PageLayout pageLayout = getPageLayoutForPage(pageIndex);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getFormEditor();
    }

    public List<MediaContentState> getMediaContentStates() {
        return documentView == null ? new ArrayList<MediaContentState>() : documentView.getMediaContentStates();
    }

    public int getPage() {
        if (documentView == null) {
            return -1;
        }
        return documentView.getPage();
    }

    public PageEditor getPageEditorForPage(int pageIndex) {
        PageLayout pageLayout = getPageLayoutForPage(pageIndex);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getPageEditor();
    }

    /**
     * Returns the password view, blocking until the coordinated views are created.
     */
    public PdfPasswordView getPasswordView() {
        // This blocks the calling thread until the coordinated views exist. Calling it on the main
        // thread before preparation finishes would wait on the main thread.
        return this.lazyCoordinatedViews.getAsync().blockingGet().getPasswordView();
    }

    /**
     * Returns the transformation matrix used to transform drawings from the document coordinates (PDF
     * points, 72 DPI) to the view (pixel) coordinates, for the current view state.
     *
     * @param pageIndex The index of the page whose PDF coordinates to transform.
     * @param matrix    The matrix to set the transformation to.
     * @return The matrix containing the pdf-to-view transformation, or null if there is no document view.
     */
    @Nullable
    public Matrix getPdfToDocumentViewTransformation(int pageIndex, @Nullable Matrix matrix) {
        return documentView != null ? documentView.getPdfToDocumentViewTransformation(pageIndex, matrix) : null;
    }

    @NonNull
    public List<Annotation> getSelectedAnnotations() {
        return documentView != null ? documentView.getSelectedAnnotations() : Collections.<Annotation>emptyList();
    }

    @Nullable
    public FormElement getSelectedFormElement() {
        return documentView != null ? documentView.getSelectedFormElement() : null;
    }

    /**
     * Returns the sibling page index reported by the document view.
     *
     * @param offset The value passed on to the document view.
     * @return Sibling page index, or -1 if there is no document view.
     */
    public int getSiblingPageIndex(int offset) {
        if (documentView == null) {
            return -1;
        }
        return documentView.getSiblingPageIndex(offset);
    }

    @Nullable
    public TextSelection getTextSelection() {
        if (documentView == null) {
            return null;
        }
        return documentView.getTextSelection();
    }

    @Nullable
    public LayoutManager.ViewState getViewState() {
        if (documentView == null) {
            return null;
        }
        return documentView.getViewState();
    }

    /**
     * Returns a list of visible pages.
     *
     * @return A list of visible pages, empty if there is no document view.
     */
    public List<Integer> getVisiblePages() {
        return documentView == null ? new ArrayList<Integer>() : documentView.getVisiblePages();
    }

    /**
     * Converts the currently visible area of the document view back into a PdfRect.
     *
     * @param rect The RectF to store the result in.
     */
    public boolean getVisiblePdfRect(RectF rect, int pageIndex) {
        return documentView != null && documentView.getVisiblePdfRect(rect, pageIndex);
    }

    /**
     * Returns whether or not the fragment's {@link DocumentView} has been initialized and laid out yet.
     */
    public boolean hasLaidOut() {
        return lazyReadyDocumentView.isInitialized();
    }

    /**
     * Hides the initial progress bar, if it is visible.
     */
    @UiThread
    public void hideProgressBar() {
        // This is queued until the coordinated views exist, so an early call still hides the
        // loading view once the views are ready.
        enqueueOnViewsCreated(objects -> {
            if (loadingView != null) {
                ViewUtils.removeFromParent(loadingView);
                loadingView.hideLoadingProgressBar();
                setLoadingViewVisible(false);
            }
        });
    }

    public boolean isErrorViewVisible() {
        return lazyCoordinatedViews.isInitialized() && lazyCoordinatedViews.getNonNull().isErrorViewVisible();
    }

    public boolean isIdle() {
        return documentView == null || documentView.isIdle();
    }

    public boolean isInitialPageRendered() {
        return initialPageRendered;
    }

    public boolean isPasswordViewVisible() {
        return lazyCoordinatedViews.isInitialized() && lazyCoordinatedViews.getNonNull().isPasswordViewVisible();
    }

    public boolean isScrollingEnabled() {
        return documentView != null && documentView.isScrollingEnabled();
    }

    public boolean isZoomingEnabled() {
        return documentView != null && documentView.isZoomingEnabled();
    }

    @Nullable
    public FrameLayout onCreateView(LayoutInflater inflater) {
        // Create the root layout.
        FrameLayout rootLayout = new FrameLayout(inflater.getContext());
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.rootLayout = rootLayout;

        // Create the document view.
        DocumentView documentView = (DocumentView) inflater.inflate(R.layout.pspdf__document_view, rootLayout, false);
        rootLayout.addView(documentView, 0);
        this.documentView = documentView;

        // Add the loading view.
        configureLoadingView(rootLayout, inflater);

        // A drawable set before the views existed is applied now that a root layout can hold it.
        if (pageLoadingDrawable != null) {
            setPageLoadingDrawable(pageLoadingDrawable);
        }

        return rootLayout;
    }

    public void onViewCreated() {
        prepareFragmentContents();
    }

    /**
     * Configures the {@link DocumentView} on a background scheduler.
     */
    public void prepareFragmentContents() {
        // The fields are copied into locals so the background task keeps working on the views it
        // started with, even if destroyViews() clears the fields meanwhile.
        final DocumentView documentView = this.documentView;
        final FrameLayout fragmentRootLayout = this.rootLayout;
        // Guards against preparing twice: it returns early if the coordinated views already exist,
        // if a preparation is still in flight, or if onCreateView() has not yet provided both the
        // root layout and the document view.
        if (lazyCoordinatedViews.isInitialized() || prepareFragmentContentsDisposable != null ||
            fragmentRootLayout == null || documentView == null) {
            return;
        }

        final Context context = fragmentRootLayout.getContext();
        prepareFragmentContentsScheduler = createInitializationScheduler();

        // Runs on the low-priority initialization scheduler, off the main thread, so the blocking
        // wait for the default annotation font does not stall the UI. The work is cancelled by
        // disposing prepareFragmentContentsDisposable in destroyViews().
        prepareFragmentContentsDisposable = Completable.fromAction(() -> {
                Font defaultFont = Modules.getSystemFontManager().getDefaultAnnotationFont().blockingGet();
                documentView.configureWithFragment(fragment,
                    onEditRecordedListener,
                    signatureFormSigningHandler,
                    createAnnotationViewsFactory(),
                    audioModeManager,
                    getAnnotationPreferences(context),
                    defaultFont,
                    () -> lazyReadyDocumentView.notifyObjectInitialized(documentView)
                );

                documentView.setDocumentListener(fragment);
                documentView.setDocumentScrollListener(fragment);

                // Hide the loading view on the first interaction, then drop the listener.
                documentView.setOnDocumentInteractionListener(() -> {
                    setLoadingViewVisible(false);
                    documentView.setOnDocumentInteractionListener(null);
                });

                documentView.addOnVisiblePagesRenderedListener(new DocumentView.OnVisiblePagesRenderedListener() {
                    @Override
                    public void onVisiblePagesRendered() {
                        setInitialPageRendered(true);
                        // The loading view and page loading drawable are hidden through
                        // postOnAnimation, so the change happens on the UI thread with the next
                        // frame rather than inside the render callback.
                        documentView.postOnAnimation(() -> {
                            setLoadingViewVisible(false);
                            setPageLoadingDrawable(null);
                        });
                        // The listener removes itself, so the initial-render flag and the hiding
                        // of the loading view happen once per document view.
                        documentView.removeOnVisiblePagesRenderedListener(this);
                    }
                });
            }).subscribeOn(prepareFragmentContentsScheduler.priority(5))
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(() -> prepareFragmentContentsDisposable = null)
            .subscribe(() -> {
                // Completing the coordinated views here, on the main thread, releases every
                // runnable queued through enqueueOnViewsCreated(), including setDocument() and the
                // scrolling and zooming setters.
                lazyCoordinatedViews.notifyObjectInitialized(new CoordinatedViews(fragmentRootLayout, documentView));
                // The scheduler is only needed for this single task, so it is shut down once the
                // task succeeds. On failure it is left for destroyViews() to await and clear.
                if (prepareFragmentContentsScheduler != null) {
                    prepareFragmentContentsScheduler.shutdown();
                    prepareFragmentContentsScheduler = null;
                }
            }, throwable -> PdfLog.e("PSPDFKit.PdfView", throwable, "Can't initialize fragment contents"));
    }

    /**
     * The strategy is stored even when no factory exists yet; createAnnotationViewsFactory()
     * applies it later.
     */
    public synchronized void setAnnotationOverlayRenderStrategy(@NonNull AnnotationOverlayRenderStrategy annotationOverlayRenderStrategy) {
        this.annotationOverlayRenderStrategy = annotationOverlayRenderStrategy;
        final AnnotationViewsFactory annotationViewsFactory = this.annotationViewsFactory;
        if (annotationViewsFactory != null) {
            annotationViewsFactory.setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy);
        }
    }

    /**
     * Sets a callback to create annotation views when the document loaded.
     * This method must be called before the document view is created and if so will immediately configure
     * the annotation view factory.
     */
    public synchronized void setAnnotationViewsFactory(AnnotationViewsFactory annotationViewsFactory) {
        Preconditions.requireArgumentNotNull(annotationViewsFactory, "annotationViewsFactory");
        if (this.documentView != null) {
            throw new IllegalStateException("Custom annotation views factory must be injected before calling createViews()");
        }

        this.annotationViewsFactory = annotationViewsFactory;
        // The current overlay strategy is applied to the injected factory, so a strategy set
        // before the injection is not lost.
        annotationViewsFactory.setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy);
    }

    public void setAsyncErrorHandler(@Nullable Consumer<Throwable> errorHandler) {
        lazyReadyDocumentView.setAsyncErrorHandler(errorHandler);
    }

    public void setBackgroundColor(final @ColorInt int backgroundColor) {
        // This is deferred until the document view is laid out. The color is recorded only when a
        // root layout exists at that time.
        enqueueOnDocumentViewReady((@NonNull DocumentView documentView) -> {
            final View rootLayout = this.rootLayout;
            if (rootLayout != null) {
                rootLayout.setBackgroundColor(backgroundColor);
                fragmentBackgroundColor = backgroundColor;
            }
        });
    }

    public void setDocument(final InternalPdfDocument document) {
        enqueueOnViewsCreated(viewHolders -> viewHolders.documentView.setDocument(document, fragment));
    }

    /**
     * Updates the progress shown by the loading view.
     *
     * @param progress from 0.0 %complete - 1.0 %complete.
     */
    public void setDocumentLoadingProgress(double progress) {
        if (loadingView != null) {
            loadingView.setLoadingProgress(progress);
        }
    }

    /**
     * Shows or hides the error view.
     *
     * @param visible Whether the error view should be visible or not.
     */
    @UiThread
    public void setErrorViewVisible(final boolean visible) {
        // This returns early when the error view is already in the requested state, which avoids
        // adding it twice.
        if (isErrorViewVisible() == visible) {
            return;
        }

        lazyCoordinatedViews.execute(holder -> {
            final View errorView = holder.getErrorView();
            if (visible) {
                // The error view is added only when it has no parent, because adding a view that
                // already has one throws.
                if (errorView.getParent() == null) {
                    holder.rootLayout.addView(errorView);
                }

                errorView.setVisibility(View.VISIBLE);
            } else {
                // Hiding removes the error view from the layout and marks it GONE, so
                // isErrorViewVisible() reports false afterwards.
                holder.rootLayout.removeView(errorView);
                errorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @param visible If true, and the loading view has a throbber,
     *                the loading view will be displayed.
     *                If false, the loading view will be hidden from view.
     */
    public void setLoadingViewVisible(boolean visible) {
        if (loadingView != null) {
            // The loading view is shown only when it has a throbber. Passing true without one
            // still leaves it GONE.
            loadingView.setVisibility(visible && loadingView.hasThrobber() ? View.VISIBLE : View.GONE);
        }
    }

    public void setMediaContentStates(List<MediaContentState> mediaContentStates) {
        if (documentView != null) {
            documentView.setMediaContentStates(mediaContentStates);
        }
    }

    /**
     * Sets the current page loading drawable to the supplied drawable.
     * If this drawable was previously displayed, it overrides it.
     * Pass null to hide the loading drawable.
     *
     * @param drawable - Drawable to display, or null, to hide previous drawable.
     */
    public void setPageLoadingDrawable(final Drawable drawable) {
        // The drawable is stored even without a root layout, so onCreateView() can apply it later.
        pageLoadingDrawable = drawable;
        FrameLayout rootLayout = this.rootLayout;
        if (rootLayout != null) {
            // The image view is created once and stacked above the existing children of the root
            // layout. Later calls reuse it.
            if (pageLoadingDrawableView == null) {
                pageLoadingDrawableView = new ImageView(fragment.requireContext());
                rootLayout.addView(pageLoadingDrawableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            pageLoadingDrawableView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
            pageLoadingDrawableView.setImageDrawable(drawable);
        }
    }

    public void setPasswordView(PdfPasswordView passwordView) {
        // This also blocks until the coordinated views exist. The view replaces any lazily created
        // password view in the holder.
        lazyCoordinatedViews.getAsync().blockingGet().passwordView = passwordView;
    }

    /**
     * Shows or hides the password view.
     *
     * @param visible Whether the password view should be visible or not.
     */
    @UiThread
    public void setPasswordViewVisible(final boolean visible) {
        // This returns early when the password view is already in the requested state.
        if (isPasswordViewVisible() == visible) {
            return;
        }

        lazyCoordinatedViews.execute(holder -> {
            // This skips the change when destroyViews() has already cleared the root layout before
            // the queued action runs.
            if (rootLayout == null) {
                return;
            }

            final PdfPasswordView passwordView = holder.getPasswordView();
            if (visible) {
                if (passwordView.getParent() == null) {
                    holder.rootLayout.addView(passwordView);
                }

                passwordView.setVisibility(View.VISIBLE);
            } else {
                // The keyboard is hidden before the password view is removed, while the view can
                // still refer to its window.
                KeyboardUtils.hideKeyboard(passwordView);
                holder.rootLayout.removeView(passwordView);
                passwordView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Enables or disables scrolling.
     *
     * @param scrollEnabled Whether scrolling should be enabled.
     */
    public void setScrollingEnabled(final boolean scrollEnabled) {
        enqueueOnViewsCreated(viewHolders -> viewHolders.documentView.setScrollingEnabled(scrollEnabled));
    }

    /**
     * Enables or disables zooming.
     *
     * @param zoomingEnabled Whether zooming should be enabled.
     */
    public void setZoomingEnabled(final boolean zoomingEnabled) {
        enqueueOnViewsCreated(viewHolders -> viewHolders.documentView.setZoomingEnabled(zoomingEnabled));
    }

    /**
     * Sets up progress bar on top of views.
     */
    public void showProgressBar() {
        if (loadingView != null) {
            loadingView.showLoadingProgressBar();
            View progressBar = loadingView.getProgressBar();
            if (progressBar != null) {
                // The progress bar may be absent, so the ID is assigned only when it exists.
                progressBar.setId(R.id.pspdf__fragment_progressbar);
            }
        }
    }

    /**
     * Listener that is called when the {@link DocumentView} is laid out.
     */
    public interface OnDocumentViewReadyRunnable {
        /**
         * Called when the fragment's document view is ready to use.
         */
        void run(@NonNull DocumentView documentView);
    }


    /**
     * Listener that is called when the coordinated views are created.
     */
    public interface OnViewsCreatedRunnable {
        /**
         * Called when the coordinated views are created.
         */
        void run(@NonNull CoordinatedViews coordinatedViews);
    }

    /**
     * Register the listener to be run on the next document view that is laid out.
     */
    public void enqueueOnDocumentViewReady(@NonNull PdfFragmentViewCoordinator.OnDocumentViewReadyRunnable runnable, boolean immediate) {
        // The immediate flag is passed to the holder along with the runnable.
        lazyReadyDocumentView.execute(runnable::run, immediate);
    }


    /**
     * Register the listener to be run on the next coordinated views that are created.
     */
    public void enqueueOnViewsCreated(@NonNull PdfFragmentViewCoordinator.OnViewsCreatedRunnable runnable, boolean immediate) {
        lazyCoordinatedViews.execute(runnable::run, immediate);
    }

    /**
     * @param prepareViews - if true the underlying view will be prepared if it wasn't already.
     *                     Pass false for internal purposes.
     * @return the embedded {@link DocumentView} instance for interacting directly on the view,
     * or null if {@link #onCreateView(LayoutInflater)} was not called yet.
     * @see #getDocumentViewAfterLayout()
     */
    @Nullable
    public synchronized DocumentView getDocumentView(boolean prepareViews) {
        // Preparation is attempted only when the document view is missing.
        // prepareFragmentContents() itself returns early without a document view.
        if (documentView == null && prepareViews) {
            prepareFragmentContents();
        }
        return documentView;
    }

    /** Holder of the fragment root view and document view. */
    public static class CoordinatedViews {
        @NonNull
        public final FrameLayout rootLayout;
        @NonNull
        public final DocumentView documentView;

        // Note that the password view is created lazily in getPasswordView().
        private PdfPasswordView passwordView;
        // Note that the error view is created lazily in getErrorView().
        private View errorView;

        CoordinatedViews(@NonNull FrameLayout rootLayout, @NonNull DocumentView documentView) {
            this.rootLayout = rootLayout;
            this.documentView = documentView;
        }

        View getErrorView() {
            if (errorView == null) {
                errorView = LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.pspdf__pdf_fragment_error_view, rootLayout, false);
                errorView.setVisibility(View.GONE);
            }
            return errorView;
        }

        PdfPasswordView getPasswordView() {
            if (passwordView == null) {
                passwordView = new PdfPasswordView(rootLayout.getContext());
                passwordView.setId(R.id.pspdf__fragment_password_view);
                // The password view is centered at its own size rather than filling the root
                // layout.
                passwordView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                passwordView.setVisibility(View.GONE);
            }
            return passwordView;
        }

        boolean isErrorViewVisible() {
            // The error view counts as visible only after it has been created and set VISIBLE.
            return errorView != null && errorView.getVisibility() == View.VISIBLE;
        }

        boolean isPasswordViewVisible() {
            return passwordView != null && passwordView.getVisibility() == View.VISIBLE;
        }
    }
}
