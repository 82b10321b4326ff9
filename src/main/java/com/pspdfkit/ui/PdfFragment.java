/*
 * Shows one PDF or image document and relays its events to the app. The factories store the URI,
 * password, configuration and image flag in the arguments, which onCreate turns into a
 * DocumentSource alongside the view coordinator and its helpers. Once the view exists,
 * loadDocument opens the document on the io scheduler and, back on the main thread, wires undo,
 * annotation listeners and JavaScript before showDocument applies any pending view state or page.
 * Requests made before views exist wait in the pending fields, and on stop sound ends and a
 * changed document is saved once every listener agrees.
 */
package com.pspdfkit.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.HideAction;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.ResetFormAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.ImageDocumentLoader;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.InvalidPasswordException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.actions.executors.GoToEmbeddedActionExecutor;
import com.pspdfkit.internal.annotations.actions.executors.HideActionExecutor;
import com.pspdfkit.internal.annotations.actions.executors.RenditionActionExecutor;
import com.pspdfkit.internal.annotations.actions.executors.ResetFormActionExecutor;
import com.pspdfkit.internal.annotations.configuration.AnnotationConfigurationRegistryImpl;
import com.pspdfkit.internal.audio.AudioModeManagerImpl;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher;
import com.pspdfkit.internal.ui.javascript.PdfFragmentJsPlatformDelegate;
import com.pspdfkit.internal.undo.UndoManagerImpl;
import com.pspdfkit.internal.undo.annotations.AnnotationUndoExecutorsKt;
import com.pspdfkit.internal.undo.contentediting.ContentEditingUndoExecutorsKt;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.PSPDFKitInitializationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.views.PdfFragmentViewCoordinator;
import com.pspdfkit.internal.views.document.AnnotationListenersCollection;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.drawables.PageObjectProviderCollection;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.scrolling.DocumentScrollListener;
import com.pspdfkit.listeners.scrolling.ScrollState;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.undo.UndoManager;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Shows a PDF document: an app adds it to its activity with a document's Uri and a
 * {@link PdfConfiguration}. The fragment starts the SDK, opens the document off the main thread
 * and shows its pages; it relays what happens to the document to its listeners and records the
 * annotation edits for undo.
 */
public class PdfFragment extends Fragment implements DocumentListener, DocumentScrollListener, ActionResolver, AnnotationManager {
    private static final String LOG_TAG = "PSPDFKit.PdfFragment";
    /**
     * Argument keys written by the factories and read in onCreate; the configuration key is
     * rewritten by setConfiguration.
     */
    private static final String ARG_DOCUMENT_URI = "PSPDFKit.DocumentUri";
    private static final String ARG_DOCUMENT_PASSWORD = "PSPDFKit.DocumentPassword";
    private static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";
    /**
     * Key of the document view's state in the saved instance state, restored into
     * pendingViewState.
     */
    private static final String STATE_VIEW_STATE = "PSPDFKit.ViewState";

    /**
     * Set in onCreate from the arguments, or built with defaults when they carry none.
     */
    private PdfConfiguration configuration;
    /**
     * Where the document is read from; replaced when a password is submitted or setCustomPdfSource
     * is called, and null when no URI was given.
     */
    @Nullable private DocumentSource documentSource;
    /**
     * Null until a load finishes and again after setCustomPdfSource; onViewCreated uses it to
     * choose between showing and loading.
     */
    @Nullable private InternalPdfDocument document;
    /**
     * Created anew for each loaded document and cleared with it, so undo history never spans two
     * documents.
     */
    @Nullable private UndoManagerImpl undoManager;
    @Nullable private AnnotationConfigurationRegistryImpl annotationConfiguration;
    /**
     * The load in flight; disposed before a new load starts and in onDestroy, so only the latest
     * load reaches the fragment.
     */
    @Nullable private Disposable documentLoadingDisposable;
    /**
     * View state waiting to be applied, from the saved instance state or from onDestroyView,
     * consumed once by showDocument.
     */
    @Nullable private LayoutManager.ViewState pendingViewState;
    /**
     * Page requested before a document view could take it; showDocument applies it only when no
     * view state is pending.
     */
    private int pendingPageIndex = LayoutManager.PAGE_NOT_SET;
    private PdfFragmentViewCoordinator viewCoordinator;
    private PdfFragmentJsPlatformDelegate jsPlatformDelegate;
    private AudioModeManagerImpl audioModeManager;
    /**
     * Outlives any one document: setDocument attaches it to each loaded document, and null
     * detaches it.
     */
    private final AnnotationListenersCollection annotationListeners = new AnnotationListenersCollection(Modules.getThreading());
    private final ListenerCollection<DocumentListener> documentListeners = new ListenerCollection<>();
    private final ListenerCollection<DocumentScrollListener> documentScrollListeners = new ListenerCollection<>();
    private final PageObjectProviderCollection<PdfDrawableProvider> drawableProviders = new PageObjectProviderCollection<>();

    /** A fragment that shows the PDF file at the Uri. */
    @NonNull
    public static PdfFragment newInstance(@NonNull Uri documentUri, @NonNull PdfConfiguration configuration) {
        // The same as the three-argument factory with a null password.
        return newInstance(documentUri, null, configuration);
    }

    /** A fragment that shows the protected PDF file at the Uri, opened with the password. */
    @NonNull
    public static PdfFragment newInstance(@NonNull Uri documentUri, @Nullable String password, @NonNull PdfConfiguration configuration) {
        final Bundle arguments = new Bundle();
        // The configuration travels as a Serializable in the arguments, so it survives the
        // fragment's recreation.
        arguments.putParcelable(ARG_DOCUMENT_URI, documentUri);
        arguments.putString(ARG_DOCUMENT_PASSWORD, password);
        arguments.putSerializable(ARG_CONFIGURATION, configuration);
        final PdfFragment fragment = new PdfFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Set only by newImageInstance; loadDocument reads it to pick the image loader over the PDF
     * one.
     */
    private static final String ARG_IMAGE_DOCUMENT = "PSPDFKit.ImageDocument";

    /** A fragment that shows the image file (JPEG or PNG) at the Uri as a document of one page. */
    @NonNull
    public static PdfFragment newImageInstance(@NonNull Uri imageUri, @NonNull PdfConfiguration configuration) {
        final PdfFragment fragment = newInstance(imageUri, configuration);
        // The flag goes into the same bundle newInstance set, so it travels with the URI and
        // configuration.
        fragment.requireArguments().putBoolean(ARG_IMAGE_DOCUMENT, true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called first, before the SDK's classes are used below.
        PSPDFKitInitializationUtils.checkInitialization(requireContext());
        final Bundle arguments = requireArguments();
        configuration = (PdfConfiguration) arguments.getSerializable(ARG_CONFIGURATION);
        if (configuration == null) {
            configuration = new PdfConfiguration.Builder().build();
        }
        final Uri documentUri = arguments.getParcelable(ARG_DOCUMENT_URI);
        // A source already set, by setCustomPdfSource before onCreate, is kept over the arguments'
        // URI.
        if (documentSource == null && documentUri != null) {
            documentSource = new DocumentSource(documentUri, arguments.getString(ARG_DOCUMENT_PASSWORD));
        }
        if (savedInstanceState != null) {
            // The class loader lets the bundle unmarshal LayoutManager.ViewState, a class of the
            // SDK rather than the platform.
            savedInstanceState.setClassLoader(LayoutManager.ViewState.class.getClassLoader());
            pendingViewState = savedInstanceState.getParcelable(STATE_VIEW_STATE);
        }
        // Created before the view coordinator, which takes it as an argument.
        audioModeManager = new AudioModeManagerImpl(this);
        // The edit callback reads the undoManager field on every edit, so edits before a document
        // loads are dropped and later ones reach the current document's manager.
        viewCoordinator = new PdfFragmentViewCoordinator(this, edit -> {
            if (undoManager != null) {
                undoManager.onEditRecorded(edit);
            }
        }, new SignatureFormSigningHandler(this), audioModeManager);
        jsPlatformDelegate = new PdfFragmentJsPlatformDelegate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to the JavaScript delegate, which onDestroy also notifies.
        jsPlatformDelegate.onResume();
    }

    /** Out of sight, the fragment stops playing or recording sound (a recording is kept) and saves its changed document. */
    @Override
    public void onStop() {
        // Sound stops before super.onStop, and the save runs after it.
        audioModeManager.exitActiveAudioMode();
        super.onStop();
        save();
    }

    /**
     * Saves the document to its file when it was changed. The document listeners are asked first (one answering false
     * cancels the save), then hear whether it was saved or failed.
     */
    public void save() {
        final InternalPdfDocument document = this.document;
        // With nothing loaded or nothing changed, no listener is asked and no save runs.
        if (document == null || !document.hasUnsavedChanges()) {
            return;
        }
        final DocumentSaveOptions options = document.getDefaultDocumentSaveOptions(true);
        // Listeners are asked in order; the first false stops the asking, and then every listener,
        // even those that agreed, hears of the cancel.
        for (DocumentListener listener : documentListeners) {
            if (!listener.onDocumentSave(document, options)) {
                for (DocumentListener cancelled : documentListeners) cancelled.onDocumentSaveCancelled(document);
                return;
            }
        }
        // Saves on the io scheduler and reports on the main thread; the callbacks use the local
        // document, so listeners hear of the document that was saved even if the field changed
        // meanwhile.
        document.saveAsync(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(saved -> {
            for (DocumentListener listener : documentListeners) listener.onDocumentSaved(document);
        }, throwable -> {
            PdfLog.e(LOG_TAG, throwable, "Failed to save the document.");
            for (DocumentListener listener : documentListeners) listener.onDocumentSaveFailed(document, throwable);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The coordinator inflates the fragment's layout.
        return viewCoordinator.onCreateView(inflater);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCoordinator.onViewCreated();
        // A document still held from an earlier view is shown again without reloading; otherwise
        // the load starts now.
        if (document != null) {
            showDocument(document);
        } else {
            loadDocument();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live view state wins; when no view gives one, the pending state is saved so a
        // restored position survives a second recreation.
        final LayoutManager.ViewState viewState = viewCoordinator.getViewState();
        if (viewState != null) {
            outState.putParcelable(STATE_VIEW_STATE, viewState);
        } else if (pendingViewState != null) {
            outState.putParcelable(STATE_VIEW_STATE, pendingViewState);
        }
    }

    @Override
    public void onDestroyView() {
        // Captured before the views go, so views created later return to the same position.
        final LayoutManager.ViewState viewState = viewCoordinator.getViewState();
        if (viewState != null) {
            pendingViewState = viewState;
        }
        viewCoordinator.destroyViews();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Disposing keeps a load still in flight from reaching the fragment after destroy; the
        // annotation listeners are then detached from the document.
        documentLoadingDisposable = RxJavaUtils.safelyDispose(documentLoadingDisposable);
        annotationListeners.setDocument(null);
        jsPlatformDelegate.onDestroy();
        super.onDestroy();
    }

    private void loadDocument() {
        final DocumentSource source = documentSource;
        // Without a source, as when no URI was given, the fragment stays without a document and
        // shows no error.
        if (source == null) {
            return;
        }
        // A load started earlier, for instance before a password was submitted, is dropped so its
        // result can't overwrite this one.
        documentLoadingDisposable = RxJavaUtils.safelyDispose(documentLoadingDisposable);
        // The image flag picks the loader; both open off the main thread and deliver on it.
        documentLoadingDisposable = (requireArguments().getBoolean(ARG_IMAGE_DOCUMENT)
                ? ImageDocumentLoader.openDocumentAsync(requireContext(), source)
                : PdfDocumentLoader.openDocumentAsync(requireContext(), source))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loaded -> {
                document = (InternalPdfDocument) loaded;
                // The undo manager gets the annotation executors of this document's provider plus
                // the content-editing executors of this fragment, joined into one list.
                undoManager = new UndoManagerImpl(CollectionsKt.plus(AnnotationUndoExecutorsKt.annotationUndoExecutors(document.getAnnotationProvider()), ContentEditingUndoExecutorsKt.contentEditingUndoExecutors(this)));
                // The provider reports its recorded edits straight to the undo manager.
                document.getAnnotationProvider().setOnEditRecordedListener(undoManager);
                document.getJavaScriptProvider().setPlatformDelegate(jsPlatformDelegate);
                annotationListeners.setDocument(document);
                showDocument(document);
                // Document listeners hear onDocumentLoaded only after the undo manager, JavaScript
                // delegate, annotation listeners and view coordinator have the document.
                for (DocumentListener listener : documentListeners) {
                    listener.onDocumentLoaded(document);
                }
                // The host's options menu (PdfActivity's) acts on the document, so it is prepared again.
                requireActivity().invalidateOptionsMenu();
            }, this::onDocumentLoadingFailed);
    }

    private void showDocument(@NonNull InternalPdfDocument document) {
        // Hands the document to the coordinator on every call, including the call from
        // setConfiguration.
        viewCoordinator.setDocument(document);
        final LayoutManager.ViewState viewState = pendingViewState;
        final int pageIndex = pendingPageIndex;
        // The pending values are read and cleared together, so each is applied by at most one
        // showDocument.
        pendingViewState = null;
        pendingPageIndex = LayoutManager.PAGE_NOT_SET;
        // Runs once the views exist. A saved view state wins over a page index: a fragment
        // restored with a state and given page 5 before loading returns to the state, not page 5.
        viewCoordinator.enqueueOnViewsCreated(views -> {
            if (viewState != null) {
                views.documentView.setViewState(viewState);
            } else if (pageIndex != LayoutManager.PAGE_NOT_SET) {
                views.documentView.setPage(pageIndex, false);
            }
        });
    }

    private void onDocumentLoadingFailed(@NonNull Throwable throwable) {
        // The loading view is hidden both for a password prompt and for an error.
        viewCoordinator.setLoadingViewVisible(false);
        if (throwable instanceof InvalidPasswordException) {
            // A protected document asks for its password, and a wrong one asks again.
            final boolean passwordWasGiven = documentSource != null && documentSource.getPassword() != null;
            viewCoordinator.enqueueOnViewsCreated(views -> {
                final PdfPasswordView passwordView = viewCoordinator.getPasswordView();
                passwordView.setOnPasswordSubmitListener((view, password) -> {
                    final DocumentSource source = documentSource;
                    if (source == null) return;
                    // The new source keeps the file URI, or else the data provider, and takes the
                    // submitted password before loading again; another failure comes back here
                    // with a password set.
                    documentSource = source.getFileUri() != null
                        ? new DocumentSource(source.getFileUri(), password)
                        : new DocumentSource(source.getDataProvider(), password);
                    viewCoordinator.setPasswordViewVisible(false);
                    viewCoordinator.setLoadingViewVisible(true);
                    loadDocument();
                });
                viewCoordinator.setPasswordViewVisible(true);
                if (passwordWasGiven) {
                    passwordView.showPasswordError();
                }
            });
            return;
        }
        // Any other failure ends loading: it is logged, the error view shown and every document
        // listener told.
        PdfLog.e(LOG_TAG, throwable, "Failed to open the document.");
        viewCoordinator.setErrorViewVisible(true);
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentLoadFailed(throwable);
        }
    }

    /** Shows another document instead, from any source. */
    public void setCustomPdfSource(@NonNull DocumentSource source) {
        // The old document and its undo manager are dropped and the annotation listeners detached
        // before the new source loads.
        documentSource = source;
        document = null;
        undoManager = null;
        annotationListeners.setDocument(null);
        // Without a view the load waits: onViewCreated finds no document and loads from the new
        // source.
        if (getView() != null) {
            loadDocument();
        }
    }

    /** The document shown, or null while it loads. */
    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    /** The document shown, as the SDK's own class, or null while it loads. */
    @Nullable
    public InternalPdfDocument getInternalDocument() {
        // The same object as getDocument, typed as the SDK's own class.
        return document;
    }

    /** Dispatches the events of annotation selection, creation and editing to the listeners added here. */
    @NonNull
    public AnnotationEventDispatcher getAnnotationEventDispatcher() {
        // Returns the fragment's annotation listener collection, the same one the add and remove
        // listener methods change.
        return annotationListeners;
    }

    /**
     * Reflects the last setConfiguration, or else the arguments' value.
     */
    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    /** Shows the document with the configuration from now on (its scrolling, page layout, colours), on the page shown. */
    public void setConfiguration(@NonNull PdfConfiguration configuration) {
        this.configuration = configuration;
        // Written back into the arguments so a recreated fragment reads the new configuration.
        requireArguments().putSerializable(ARG_CONFIGURATION, configuration);
        if (document != null && getView() != null) {
            // The current page becomes pending so showDocument, which hands the document to the
            // coordinator again, puts the view back on that page.
            pendingPageIndex = getPageIndex();
            showDocument(document);
        }
    }

    /** The undo history of the annotation edits, or null while the document loads. */
    @Nullable
    public UndoManager getUndoManager() {
        return undoManager;
    }

    @NonNull
    public AnnotationConfigurationRegistry getAnnotationConfiguration() {
        // Made on first request and reused for the rest of the fragment's life.
        if (annotationConfiguration == null) {
            annotationConfiguration = new AnnotationConfigurationRegistryImpl(requireContext());
        }
        return annotationConfiguration;
    }

    @NonNull
    public AnnotationPreferencesManager getAnnotationPreferences() {
        return viewCoordinator.getAnnotationPreferences(requireContext());
    }

    /** Maps the pages' PDF coordinates to this fragment's view. */
    @NonNull
    public ViewProjection getViewProjection() {
        // A method reference implements ViewProjection, so each use reads the coordinator's
        // transformation as it is at that moment.
        return viewCoordinator::getPdfToDocumentViewTransformation;
    }

    /**
     * One editor for the fragment's life, kept even while measurements are off; the getter below
     * only hides it.
     */
    private final com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor measurementValueConfigurationEditor =
        new com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor();

    /** The measurement scales saved while this fragment is shown; null when measurements are off. */
    @Nullable
    public com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor getMeasurementValueConfigurationEditor() {
        return getConfiguration().isMeasurementsEnabled() ? measurementValueConfigurationEditor : null;
    }

    /** The colours offered for text in content editing. */
    @NonNull
    public com.pspdfkit.contentediting.ContentEditingFillColorConfiguration getContentEditingConfiguration() {
        // A new configuration object on every call.
        return new com.pspdfkit.internal.contentediting.configuration.ContentEditingConfiguration();
    }

    /** The page in the middle of the view; before the view shows the document, the page it will show. */
    public int getPageIndex() {
        // When the coordinator reports a negative page, the pending page stands in, raised to 0 if
        // negative; with setPageIndex(3) called before the view showed the document, the result is
        // 3.
        final int page = viewCoordinator.getPage();
        return page >= 0 ? page : Math.max(pendingPageIndex, 0);
    }

    public void setPageIndex(int pageIndex) {
        setPageIndex(pageIndex, false);
    }

    public void setPageIndex(int pageIndex, boolean animated) {
        final DocumentView documentView = viewCoordinator.getDocumentView();
        // With a document and view the index is checked at once: a 10-page document takes 0 to 9
        // and throws for 10. Otherwise the index is kept unchecked as pending and applied by
        // showDocument.
        if (document != null && documentView != null) {
            if (pageIndex < 0 || pageIndex >= document.getPageCount()) {
                throw new IllegalArgumentException("Invalid page index " + pageIndex + ", the document has " + document.getPageCount() + " pages.");
            }
            documentView.setPage(pageIndex, animated);
        } else {
            pendingPageIndex = pageIndex;
        }
    }

    /** The page shown beside the page in a double-page layout, or -1. */
    public int getSiblingPageIndex(int pageIndex) {
        return viewCoordinator.getSiblingPageIndex(pageIndex);
    }

    public float getZoomScale(int pageIndex) {
        return viewCoordinator.getDocumentViewZoomScale(pageIndex);
    }

    /** Zooms the page to the scale around the point in PDF coordinates. */
    public void zoomTo(int x, int y, int pageIndex, float zoomScale, long duration) {
        // Queued until the document view is ready, so a call made before the document shows runs
        // later rather than being lost.
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.zoomTo(x, y, pageIndex, zoomScale, duration));
    }

    /** The pages in view. */
    @NonNull
    public List<Integer> getVisiblePages() {
        return viewCoordinator.getVisiblePages();
    }

    /** Sets the rect to the part of the page in view, in PDF coordinates; false when the page isn't in view. */
    public boolean getVisiblePdfRect(@NonNull RectF rect, int pageIndex) {
        return viewCoordinator.getVisiblePdfRect(rect, pageIndex);
    }

    /**
     * Document listeners hear the load, save, click and page events that this fragment relays.
     */
    public void addDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.add(listener);
    }

    /**
     * A save still running reports to the listeners present when it finishes, so a listener
     * removed meanwhile doesn't hear its result.
     */
    public void removeDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    /**
     * Scroll listeners are kept apart from document listeners and hear only the two scroll events.
     */
    public void addDocumentScrollListener(@NonNull DocumentScrollListener listener) {
        documentScrollListeners.add(listener);
    }

    public void removeDocumentScrollListener(@NonNull DocumentScrollListener listener) {
        documentScrollListeners.remove(listener);
    }

    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationListeners.addOnAnnotationUpdatedListener(listener);
    }

    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationListeners.removeOnAnnotationUpdatedListener(listener);
    }

    @Override
    public void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        annotationListeners.addOnAnnotationSelectedListener(listener);
    }

    @Override
    public void removeOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        annotationListeners.removeOnAnnotationSelectedListener(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        annotationListeners.addOnAnnotationDeselectedListener(listener);
    }

    @Override
    public void removeOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        annotationListeners.removeOnAnnotationDeselectedListener(listener);
    }

    @Override
    public void addOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener) {
        annotationListeners.addOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener) {
        annotationListeners.removeOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener) {
        annotationListeners.addOnAnnotationCreationModeSettingsChangeListener(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener) {
        annotationListeners.removeOnAnnotationCreationModeSettingsChangeListener(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener) {
        annotationListeners.addOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener) {
        annotationListeners.removeOnAnnotationEditingModeChangeListener(listener);
    }

    /** Draws the provider's drawables over the pages. */
    public void addDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.addProvider(provider);
    }

    public void removeDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.removeProvider(provider);
    }

    /** The drawable providers for the page, anew whenever providers are added or removed. */
    @NonNull
    public Observable<? extends List<PdfDrawableProvider>> observeDrawableProvidersForPage(int pageIndex) {
        return drawableProviders.observeProvidersForPage(pageIndex);
    }

    /**
     * Call after changing an annotation: its listeners hear of it and its page is drawn anew.
     */
    public void notifyAnnotationHasChanged(@NonNull Annotation annotation) {
        final InternalPdfDocument document = this.document;
        // Without a loaded document the call does nothing.
        if (document == null) {
            return;
        }
        // The annotation's state is pushed to its native object first, so the provider's listeners
        // and the new render see the change.
        annotation.getInternal().synchronizeToNativeObjectIfAttached();
        document.getAnnotationProvider().notifyAnnotationUpdated(annotation);
        final int pageIndex = annotation.getPageIndex();
        // The page's cached bitmaps are dropped on the io scheduler; back on the main thread the
        // page is rendered anew only if the view holds it.
        Modules.getBitmapCache().invalidateForPage(document, pageIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
                final DocumentView documentView = viewCoordinator.getDocumentView();
                final PageLayout pageLayout = documentView == null ? null : documentView.getChildWithPageIndex(pageIndex);
                if (pageLayout != null) {
                    // The refresh callback relays onPageUpdated for this page through the
                    // fragment's own listener relay.
                    pageLayout.refreshRendering(true, (pageView, renderType) -> onPageUpdated(document, pageIndex));
                }
            }, throwable -> PdfLog.e(LOG_TAG, throwable, "Failed to refresh the page of a changed annotation."));
    }

    /** The parts of the fragment that the SDK's own classes reach. */
    @NonNull
    public Internal getInternal() {
        // A new wrapper on each call; it reads the fragment's current view coordinator.
        return new Internal();
    }

    /** The fragment's parts for the SDK's own classes. */
    public final class Internal {
        /**
         * Returns the live coordinator, the same one the fragment itself uses.
         */
        @NonNull
        public PdfFragmentViewCoordinator getViewCoordinator() {
            return viewCoordinator;
        }
    }

    /** Enters the mode that creates annotations, with no tool picked yet; refused unless the licence allows annotation editing. */
    public void enterAnnotationCreationMode() {
        enterAnnotationCreationMode(AnnotationTool.NONE);
    }

    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool) {
        // Uses the tool's default variant.
        enterAnnotationCreationMode(annotationTool, AnnotationToolVariant.defaultVariant());
    }

    /** Enters the mode that creates annotations with the tool; refused unless the licence and configuration allow the tool. */
    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool, @NonNull AnnotationToolVariant annotationToolVariant) {
        // Both checks throw before anything is queued, so a refused tool leaves the mode as it
        // was.
        if (!Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration, document)) {
            throw new InvalidPSPDFKitLicenseException("Annotation editing is not available with the current licence or configuration.");
        }
        if (!Modules.getFeatures().canUseAnnotationTool(configuration, annotationTool)) {
            throw new InvalidPSPDFKitLicenseException("The annotation tool " + annotationTool + " is not available with the current licence or configuration.");
        }
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.enterAnnotationCreationMode(annotationTool, annotationToolVariant));
    }

    /** Enters the mode that edits the text blocks of the pages; refused unless the licence and configuration allow content editing. */
    public void enterContentEditingMode() {
        if (!Modules.getFeatures().hasContentEditingLicenseAndIsEnabled(configuration)) {
            throw new InvalidPSPDFKitLicenseException("Content editing is not available with the current licence or configuration.");
        }
        // Runs when the document view is ready, after the licence check passed.
        viewCoordinator.enqueueOnDocumentViewReady(DocumentView::enterContentEditingMode);
    }

    /** Leaves the creation or editing mode. */
    public void exitCurrentlyActiveMode() {
        final DocumentView documentView = viewCoordinator.getDocumentView();
        // Not queued: without a document view the call does nothing.
        if (documentView != null) {
            documentView.exitCurrentlyActiveMode();
        }
    }

    public void enterAnnotationEditingMode(@NonNull Annotation annotation) {
        enterAnnotationEditingMode(Collections.singletonList(annotation));
    }

    /** Enters the mode that edits the annotations (selecting them); refused unless the licence allows editing each. */
    public void enterAnnotationEditingMode(@NonNull List<Annotation> annotations) {
        if (!Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration, document)) {
            throw new InvalidPSPDFKitLicenseException("Annotation editing is not available with the current licence or configuration.");
        }
        // Every annotation is checked before the mode is entered, so one refused annotation throws
        // and none is selected.
        for (Annotation annotation : annotations) {
            if (!Modules.getFeatures().canEditAnnotation(configuration, annotation)) {
                throw new InvalidPSPDFKitLicenseException("Editing " + annotation + " is not available with the current licence or configuration.");
            }
        }
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.enterAnnotationEditingMode(annotations));
    }

    /** Adds the annotation to its page, then selects it if asked to. */
    public void addAnnotationToPage(@NonNull Annotation annotation, boolean selectAnnotation) {
        addAnnotationToPage(annotation, selectAnnotation, null);
    }

    /**
     * Adds the annotation to its page off the main thread, then selects it if asked to and runs the
     * callback. Adding is refused (and logged) unless the licence allows annotation editing.
     */
    public void addAnnotationToPage(@NonNull Annotation annotation, boolean selectAnnotation, @Nullable Runnable onAnnotationAddedCallback) {
        final InternalPdfDocument document = this.document;
        // Without a loaded document the call returns at once, and the callback never runs.
        if (document == null) {
            return;
        }
        document.getAnnotationProvider().addAnnotationToPageAsync(annotation)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
                final DocumentView documentView = viewCoordinator.getDocumentView();
                if (selectAnnotation && documentView != null) {
                    documentView.setSelectedAnnotations(Collections.singletonList(annotation), true);
                }
                if (onAnnotationAddedCallback != null) {
                    onAnnotationAddedCallback.run();
                }
            }, throwable -> PdfLog.e(LOG_TAG, throwable, "Failed to add " + annotation + " to its page."));
    }

    /**
     * Runs the action: a GoTo action shows its page, a hide action shows or hides its annotations, a URI action opens its target,
     * a go-to-embedded action shows the embedded PDF, a rendition action plays its media, a reset form action resets its fields.
     */
    @Override
    public void executeAction(@NonNull Action action) {
        // The view is read once here; rendition and reset-form actions run only when it exists.
        final DocumentView actionDocumentView = viewCoordinator.getDocumentView();
        if (action instanceof GoToEmbeddedAction) {
            // Embedded documents need no document view, only this fragment.
            new GoToEmbeddedActionExecutor(this).executeAction((GoToEmbeddedAction) action, null);
        } else if (action instanceof RenditionAction && actionDocumentView != null) {
            new RenditionActionExecutor(actionDocumentView).executeAction((RenditionAction) action, null);
        } else if (action instanceof ResetFormAction && actionDocumentView != null) {
            new ResetFormActionExecutor(actionDocumentView).executeAction((ResetFormAction) action, null);
        } else if (action instanceof GoToAction) {
            final int pageIndex = ((GoToAction) action).getPageIndex();
            // Unlike setPageIndex, a target outside the document, or no document at all, is
            // ignored rather than thrown, and the jump is animated.
            if (document != null && pageIndex >= 0 && pageIndex < document.getPageCount()) {
                setPageIndex(pageIndex, true);
            }
        } else if (action instanceof HideAction) {
            // Hide actions read the view again and run only when it exists.
            final DocumentView documentView = viewCoordinator.getDocumentView();
            if (documentView != null) {
                new HideActionExecutor(documentView).executeAction((HideAction) action, null);
            }
        } else if (action instanceof UriAction) {
            final String uri = ((UriAction) action).getUri();
            // A URI action without a URI does nothing.
            if (uri == null) return;
            try {
                // The URI opens with ACTION_VIEW in whatever app takes it; when none does, a
                // warning is logged and nothing else happens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (ActivityNotFoundException e) {
                PdfLog.w(LOG_TAG, "No app can open " + uri);
            }
        }
    }

    // The fragment relays what its document view tells it to the listeners the app added.

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable android.view.MotionEvent event,
                               @Nullable android.graphics.PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        for (DocumentListener listener : documentListeners) {
            // The first listener returning true takes the click; later listeners are not asked.
            if (listener.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation)) return true;
        }
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        for (DocumentListener listener : documentListeners) {
            // Same rule as onPageClick: the first true stops the loop.
            if (listener.onDocumentClick()) return true;
        }
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
        // Every listener hears page changes; none can stop the others.
        for (DocumentListener listener : documentListeners) listener.onPageChanged(document, pageIndex);
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scaleFactor) {
        for (DocumentListener listener : documentListeners) listener.onDocumentZoomed(document, pageIndex, scaleFactor);
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, int pageIndex) {
        // Also reached from notifyAnnotationHasChanged once the page has been rendered again.
        for (DocumentListener listener : documentListeners) listener.onPageUpdated(document, pageIndex);
    }

    @Override
    public void onScrollStateChanged(@NonNull ScrollState state) {
        // Every scroll listener hears each scroll state change.
        for (DocumentScrollListener listener : documentScrollListeners) listener.onScrollStateChanged(state);
    }

    @Override
    public void onDocumentScrolled(int currX, int currY, int maxX, int maxY, int extendX, int extendY) {
        for (DocumentScrollListener listener : documentScrollListeners) {
            listener.onDocumentScrolled(currX, currY, maxX, maxY, extendX, extendY);
        }
    }
}
