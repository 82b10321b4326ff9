/*
 * Builds the views that overlay annotations on a PDF page and takes them back for reuse. For each
 * annotation it chooses a view class from the annotation type, the overlay render strategy and
 * whether a custom appearance stream generator is set, and draws instances from one size-limited
 * recycler per view class. Views that draw rendered bitmaps are kept in a list whose summed memory
 * estimate limits further creation. Focusability is worked out off the main thread and applied
 * later, and `onDestroyViews` cancels any such work still pending. Listeners are told whenever a
 * free text view hands out its `EditText`.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation.FreeTextAnnotationIntent
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormType
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.annotations.AnnotationViewsListener
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy.Strategy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Open so subclasses can reach the protected context, fragment, configuration and rendered-view
 * list.
 */
public open class AnnotationViewsFactoryImpl(context: Context, pdfFragment: PdfFragment, configuration: PdfConfiguration) :
    AnnotationViewsFactory {
    /** Android context with either fragment or activity theme */
    protected val context: Context

    /** Currently attached [PdfFragment] for this view. */
    protected val pdfFragment: PdfFragment

    /** Current PdfConfiguration. */
    protected val configuration: PdfConfiguration
    /**
     * Collects the focusability subscriptions from `createAnnotationView`. Once `onDestroyViews`
     * disposes it, RxJava disposes anything added later right away, so views created after that
     * never get their focusability set.
     */
    private val uiContextDisposable = CompositeDisposable()

    /**
     * Strategy to be used for overlaying annotation views on top of the pdf page.
     * @see AnnotationOverlayRenderStrategy
     */
    private var annotationOverlayRenderStrategy: AnnotationOverlayRenderStrategy = DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY

    // Recyclers for reusable annotation views (and the views they contain).
    private val iconAnnotationViewRecycler = Recycler<IconAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    /**
     * There are eight recyclers, one per view class, and each pools at most
     * `MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE` (3) views. A view returns to the pool
     * matching its runtime class in `recycleAnnotationView`.
     */
    private val soundAnnotationViewRecycler = Recycler<SoundAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    private val markupAnnotationViewRecycler = Recycler<RenderedMarkupAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    private val renderedAnnotationViewRecycler = Recycler<RenderedAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    private val freeTextAnnotationViewRecycler = Recycler<ScalableFreeTextAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    /**
     * Holds callout free text views apart from plain free text views, so asking for a plain view
     * never hands back a callout.
     */
    private val freeTextCalloutViewRecycler = Recycler<FreeTextCalloutAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val shapeAnnotationViewRecycler = Recycler<ShapeAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    private val renderedRedactionAnnotationViewRecycler = Recycler<RenderedRedactionAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    // Provide our downstream subclasses access to the list of visible annotation views.
    /**
     * List of [AnnotationView] instances that were created to replace the annotation's appearance.
     */
    protected val renderedAnnotationViews: MutableList<AnnotationView<*>> = ArrayList()

    // Keep all added listeners.
    private val listeners = ListenerCollection<AnnotationViewsListener>()

    /**
     * Listeners added here only hear about `EditText` views handed out after they are added.
     */
    public override fun addAnnotationViewsListener(listener: AnnotationViewsListener) {
        listeners.add(listener)
    }

    public override fun removeAnnotationViewsListener(listener: AnnotationViewsListener) {
        listeners.remove(listener)
    }

    /**
     * Runs on the thread that calls `createAnnotationView`, once per free text view handed out,
     * whether the view is new or recycled.
     */
    private fun notifyEditTextViewCreated(annotation: Annotation, editText: EditText) {
        for (listener in listeners) {
            listener.onAnnotationEditTextViewCreated(annotation, editText)
        }
    }

    /** Disposes all pending view subscriptions. */
    public override fun onDestroyViews() {
        // The composite cannot be reused after this, so the factory cannot set focusability on
        // views any more.
        uiContextDisposable.dispose()
    }

    /**
     * Only these two classes count toward the overlay memory budget. Views of any other class are
     * never added to `renderedAnnotationViews`.
     */
    protected fun isRenderedAnnotationView(annotationView: AnnotationView<*>): Boolean {
        return annotationView is RenderedAnnotationView || annotationView is ShapeAnnotationView
    }

    /**
     * Returns true if a view can be created for the annotation without exceeding the overlay views memory limit.
     */
    public override fun canCreateViewForAnnotation(annotation: Annotation): Boolean {
        // An annotation with no generator whose type `OverlayModeUtils` does not report as
        // rendered skips the memory check, so such views can always be created.
        if (!hasRenderedAnnotationView(annotation)) {
            return true
        }
        // Sums getApproximateMemoryUsage over renderedAnnotationViews; views that were created but
        // not yet recycled stay counted.
        // The check uses memory already in use, not the cost of the new view, so the last view
        // created may take usage past the limit.
        return overlayViewsMemoryUsage < Modules.getRenderingPolicy().getOverlayViewsMemoryLimit()
    }

    /**
     * Has to agree with the choices in `createAnnotationView` so that a view can be kept for an
     * annotation instead of being rebuilt. It returns false when the view has no annotation bound,
     * and true for any type not listed below.
     */
    public override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        val annotation = annotationView.annotation ?: return false
        val strategy = getOverlayRenderStrategy(annotation)
        // Under `AP_STREAM_RENDERING` free text, note, file and shape types need a
        // `RenderedAnnotationView`. Under any other strategy they need their dedicated view.
        // Markup and redaction types map to one class whatever the strategy is.
        return when (annotation.getType()) {
            AnnotationType.FREETEXT -> {
                return if (strategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    annotationView is ScalableFreeTextAnnotationView
                }
            }
            AnnotationType.NOTE, AnnotationType.FILE -> {
                // If we are dealing with a file or note annotation, if the annotation rendering strategy is set, display that instead of the icon.
                return if (strategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    annotationView is IconAnnotationView
                }
            }
            // Sound annotations keep their dedicated view under every rendering strategy.
            AnnotationType.SOUND -> annotationView is SoundAnnotationView
            AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY -> annotationView is RenderedMarkupAnnotationView
            AnnotationType.REDACT -> annotationView is RenderedRedactionAnnotationView
            AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE, AnnotationType.CIRCLE, AnnotationType.SQUARE, AnnotationType.INK -> {
                return if (strategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    annotationView is ShapeAnnotationView
                }
            }
            else -> true
        }
    }

    /**
     * `final`, so the strategy always comes from the configured `annotationOverlayRenderStrategy`
     * before the two-argument overload runs.
     */
    final override fun createAnnotationView(annotation: Annotation): AnnotationView<*> {
        val annotationRenderStrategy = getOverlayRenderStrategy(annotation)
        return createAnnotationView(annotation, annotationRenderStrategy)
    }

    /**
     * Takes the [Annotation]'s rendering strategy and returns the overlay strategy for that annotation.
     * @return Either the strategy set by the developer or, if none is set, [Strategy.PLATFORM_RENDERING]
     */
    private fun getOverlayRenderStrategy(annotation: Annotation): Strategy {
        // With no custom strategy set, this falls back to the companion default, which returns
        // `PLATFORM_RENDERING` for every annotation.
        return annotationOverlayRenderStrategy.getOverlayRenderStrategy(annotation)
    }

    /**
     * Throws `IllegalStateException` from `check` when the fragment has no document loaded.
     * Example: a note annotation with no generator gets an `IconAnnotationView` under platform
     * rendering. Under `AP_STREAM_RENDERING` the inner `when` returns null for it, so it ends up
     * with a `RenderedAnnotationView`.
     */
    public override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: Strategy
    ): AnnotationView<*> {
        val document = pdfFragment.document
        check(document != null) { "Annotation view can be created only while document is loaded!" }

        // If a custom appearance stream generator is set, always return RenderedAnnotationView.
        // If platform rendering is chosen and there's alternative annotation view for this type - return it here.
        val annotationAppearanceStreamGenerator = annotation.getAppearanceStreamGenerator()
        // Stays null if a generator is set or if no type-specific case matches, which leads to the
        // generic fallback below.
        var view: AnnotationView<*>? = null
        if (annotationAppearanceStreamGenerator == null) {
            // Sound, markup and redaction get the same view classes under both strategies. Only
            // note, file, shape and free text types change view class with the strategy.
            if (annotationRenderStrategy == Strategy.AP_STREAM_RENDERING) {
                view = when (annotation.getType()) {
                    AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY -> markupAnnotationViewRecycler
                        .get {
                            RenderedMarkupAnnotationView(
                                context,
                                configuration,
                                document
                            )
                        }
                    AnnotationType.SOUND -> soundAnnotationViewRecycler.get<AnnotationView<*>> {
                        SoundAnnotationView(context, configuration)
                    }
                    AnnotationType.REDACT -> renderedRedactionAnnotationViewRecycler
                        .get {
                            RenderedRedactionAnnotationView(
                                context,
                                configuration,
                                pdfFragment
                            )
                        }
                    else -> null
                }
            } else {
                // Choose a native android `View` for annotations whenever possible, or fallback to `RenderedAnnotationView`.
                view = when (annotation.getType()) {
                    AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY -> markupAnnotationViewRecycler
                        .get {
                            RenderedMarkupAnnotationView(
                                context,
                                configuration,
                                document
                            )
                        }
                    AnnotationType.SOUND -> soundAnnotationViewRecycler.get<AnnotationView<*>> {
                        SoundAnnotationView(context, configuration)
                    }
                    AnnotationType.REDACT -> renderedRedactionAnnotationViewRecycler
                        .get {
                            RenderedRedactionAnnotationView(
                                context,
                                configuration,
                                pdfFragment
                            )
                        }
                    AnnotationType.NOTE, AnnotationType.FILE -> iconAnnotationViewRecycler
                        .get<AnnotationView<*>> { IconAnnotationView(context, configuration) }
                    AnnotationType.INK, AnnotationType.LINE, AnnotationType.POLYLINE, AnnotationType.POLYGON, AnnotationType.SQUARE, AnnotationType.CIRCLE -> shapeAnnotationViewRecycler
                        .get {
                            // Shape views are built with the fragment's document view, reached
                            // through the internal view coordinator.
                            ShapeAnnotationView(
                                context,
                                configuration,
                                pdfFragment.internal.viewCoordinator.documentView
                            )
                        }
                    // A callout's intent is compared by reference against the enum constant, which
                    // picks the callout recycler. Any other free text intent uses the plain
                    // recycler.
                    AnnotationType.FREETEXT -> {
                        val annotationView: ScalableFreeTextAnnotationView? =
                            if ((annotation as FreeTextAnnotation).intent === FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                                freeTextCalloutViewRecycler.get {
                                    FreeTextCalloutAnnotationView(
                                        context,
                                        document,
                                        configuration,
                                        pdfFragment.annotationConfiguration
                                    )
                                }
                            } else {
                                freeTextAnnotationViewRecycler.get {
                                    ScalableFreeTextAnnotationView(
                                        context,
                                        document,
                                        configuration,
                                        pdfFragment.annotationConfiguration
                                    )
                                }
                            }
                        // Listeners get the `EditText` before the annotation is bound to the view
                        // at the cast below.
                        notifyEditTextViewCreated(
                            annotation,
                            annotationView!!.asFreeTextAnnotationView()
                        )
                        annotationView
                    }
                    else -> null
                }
            }
        }
        // Reached when a generator is set, when `AP_STREAM_RENDERING` applies to a type without a
        // case, or when platform rendering meets a type with no dedicated view.
        if (view == null) {
            // We couldn't find a special view to use, so fallback to a general rendered view.
            view = renderedAnnotationViewRecycler
                .get<AnnotationView<*>> { RenderedAnnotationView(context, configuration, document) }
        }

        // This view must not be null after the above check.
        @Suppress("UNCHECKED_CAST")
        (view as AnnotationView<Annotation>).annotation = annotation

        // Focusability is computed on the document's metadata scheduler and applied on the main thread.
        lateinit var disposable: Disposable
        // The callable in `shouldBeFocusable` only runs once this subscribe happens. Its result
        // then sets `isFocusable` on the main thread, some time after the view has already been
        // returned.
        disposable = shouldBeFocusable(document, annotation)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { uiContextDisposable.add(disposable) }
            .subscribe { focusable -> view.asView().isFocusable = focusable }
        // Adding the subscription to the composite lets `onDestroyViews` cancel focusability work
        // that has not finished yet.
        with(RxJavaUtils) { disposable.addTo(uiContextDisposable) }
        // Every view that passes this test has to be removed again in `recycleAnnotationView`.
        // Otherwise its memory stays counted in `overlayViewsMemoryUsage` and
        // `canCreateViewForAnnotation` could keep refusing.
        if (isRenderedAnnotationView(view)) {
            renderedAnnotationViews.add(view)
        }
        return view
    }

    public override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        // Detaching first matters because Android will not add a view that already has a parent,
        // which is what reusing the view would try to do.
        val parent = annotationView.asView().parent as ViewGroup?
        parent?.removeView(annotationView.asView())
        // A `when` takes the first branch that matches. A callout view is stored as a
        // `ScalableFreeTextAnnotationView` during creation, so it is a subtype, and its branch has
        // to come before the plain free text branch. Views of a class not listed are detached but
        // not pooled.
        when (annotationView) {
            is IconAnnotationView -> iconAnnotationViewRecycler.recycle(annotationView)
            is SoundAnnotationView -> soundAnnotationViewRecycler.recycle(annotationView)
            is FreeTextCalloutAnnotationView -> freeTextCalloutViewRecycler.recycle(annotationView)
            is ScalableFreeTextAnnotationView -> freeTextAnnotationViewRecycler.recycle(annotationView)
            is ShapeAnnotationView -> shapeAnnotationViewRecycler.recycle(annotationView)
            is RenderedMarkupAnnotationView -> markupAnnotationViewRecycler.recycle(annotationView)
            is RenderedRedactionAnnotationView -> renderedRedactionAnnotationViewRecycler.recycle(annotationView)
            is RenderedAnnotationView -> renderedAnnotationViewRecycler.recycle(annotationView)
        }
        // Keeps the memory sum limited to views that are still in use.
        if (isRenderedAnnotationView(annotationView)) {
            renderedAnnotationViews.remove(annotationView)
        }
    }

    /**
     * For a non-widget annotation the result is whether it is editable, both by its own state and
     * by the features check. For a widget it must also have forms licensed and enabled, and a
     * focusable form element.
     */
    private fun shouldBeFocusable(document: PdfDocument, annotation: Annotation): Single<Boolean> {
        val annotationSupportsForm: Single<Boolean> = Single.fromCallable(
            {
                val isEditable = PresentationUtils.isAnnotationEditable(annotation) &&
                    Modules.getFeatures().canEditAnnotation(configuration, annotation)
                val isFormSupported = Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration)
                if (annotation is WidgetAnnotation) {
                    return@fromCallable isEditable && isFormSupported && isFocusableWidgetAnnotation(annotation)
                }
                isEditable
            }
        ).subscribeOn(document.asInternalDocument().getMetadataScheduler(3))
        return annotationSupportsForm
    }

    /**
     * Traverses the list of currently visible rendered annotation views and returns the approximate amount of memory currently used by the visible views.
     */
    private val overlayViewsMemoryUsage: Int
        get() {
            // Each call walks the whole list again. The result is an estimate built from
            // `getApproximateMemoryUsage` of each tracked view.
            var currentMemoryUsage = 0
            for (renderedAnnotationView in renderedAnnotationViews) {
                currentMemoryUsage += renderedAnnotationView.getApproximateMemoryUsage()
            }
            return currentMemoryUsage
        }

    /**
     * Returns false when the widget has no form element and always for signature fields. A push
     * button is focusable only when it has an action, and every other form type is focusable.
     */
    private fun isFocusableWidgetAnnotation(widgetAnnotation: WidgetAnnotation): Boolean {
        val formElement = widgetAnnotation.getFormElement()
        if (formElement != null) {
            if (formElement.type === FormType.PUSHBUTTON) {
                val button = formElement as PushButtonFormElement
                return button.action != null
            } else if (formElement.type === FormType.SIGNATURE) {
                return false
            }
            return true
        }
        return false
    }

    public override fun setAnnotationOverlayRenderStrategy(
        annotationOverlayRenderStrategy: AnnotationOverlayRenderStrategy?
    ) {
        // Passing null restores the default strategy, so platform rendering applies to every
        // annotation again.
        if (annotationOverlayRenderStrategy != null) {
            this.annotationOverlayRenderStrategy = annotationOverlayRenderStrategy
        } else {
            this.annotationOverlayRenderStrategy = DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY
        }
    }

    public companion object {
        public val DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY: AnnotationOverlayRenderStrategy =
            AnnotationOverlayRenderStrategy { Strategy.PLATFORM_RENDERING }
        /**
         * With eight recyclers, at most 24 idle views are pooled across all of them.
         */
        public const val MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE: Int = 3

        /**
         * Checks if the provided annotation has a rendered annotation view.
         *
         * @param annotation The annotation to check.
         * @return True if the annotation has a rendered annotation view, false otherwise.
         */
        private fun hasRenderedAnnotationView(annotation: Annotation): Boolean {
            // A custom appearance stream generator always counts as a rendered view, because
            // `createAnnotationView` then always returns a `RenderedAnnotationView`. Otherwise the
            // type alone decides.
            return annotation.getAppearanceStreamGenerator() != null || OverlayModeUtils.hasRenderedAnnotationView(
                annotation.getType()
            )
        }
    }

    /**
     * Copies the constructor arguments into the protected properties, which are declared without
     * initializers.
     */
    init {
        this.context = context
        this.pdfFragment = pdfFragment
        this.configuration = configuration
    }
}
