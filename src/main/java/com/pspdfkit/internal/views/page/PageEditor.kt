/*
 * Handles annotation selection and direct editing on one PDF page, turning touches into selection
 * changes, moves and resizes of selected annotations, and popup toolbar actions. The selection
 * lives in mutableSelectedAnnotations and hasSelection. The chosen annotations are extracted into
 * views inside an AnnotationSelectionLayout, which the AnnotationSelection presenter drives. A
 * gesture receiver hit-tests touches through a PDF-to-view matrix that is refreshed on down events
 * and page updates, while dispatchTouchEvent forwards raw events to the selection layout.
 * Selecting turns off page rendering of the extracted annotations once their views are ready, and
 * clearing turns it back on before the views return to the page, so the two steps must stay
 * paired.
 */
package com.pspdfkit.internal.views.page

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.shapes.helpers.isBaseLineAnnotation
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.ConfigurationUtils
import com.pspdfkit.internal.utilities.KeyboardUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.internal.views.annotations.AnnotationSelection
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsReadyDetector
import com.pspdfkit.internal.views.annotations.BaseEditTextView
import com.pspdfkit.internal.views.annotations.EditMode
import com.pspdfkit.internal.views.annotations.EditModeHandle
import com.pspdfkit.internal.views.annotations.FreeTextAnnotationView
import com.pspdfkit.internal.views.annotations.IconAnnotationView
import com.pspdfkit.internal.views.annotations.ScalableFreeTextAnnotationView
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.internal.views.magnifier.MagnifierManager
import com.pspdfkit.internal.views.page.handler.utils.MeasurementSnappingHandler
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector
import com.pspdfkit.internal.views.page.helpers.EditableAnnotationHitDetector
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import com.pspdfkit.undo.OnUndoHistoryChangeListener
import com.pspdfkit.undo.UndoManager
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.EnumSet
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * Owns the selection for one page and also listens for text edits in free-text views, annotation
 * selection events from the manager and undo history changes, and it can be recycled with the
 * page. The hit detector passed in is wrapped, and setDocument gives the wrapper its set of
 * editable types.
 */
internal class PageEditor constructor(
    private val pageLayout: PageLayout,
    pdfDocument: InternalPdfDocument,
    private val configuration: PdfConfiguration,
    private val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    private val onEditRecordedListener: OnEditRecordedListener,
    annotationHitDetector: AnnotationHitDetector,
    private val themeConfiguration: AnnotationThemeConfiguration,
) : BaseEditTextView.EditTextViewListener,
    AnnotationManager.OnAnnotationSelectedListener,
    Recyclable,
    OnUndoHistoryChangeListener {

    /** Layout displaying the selected annotations. */
    private var selectionView: AnnotationSelectionLayout = AnnotationSelectionLayout(pageLayout, configuration, themeConfiguration)
    /**
     * Last raw view position seen by dispatchTouchEvent; each ACTION_MOVE that edits the selection
     * turns the difference into a move delta and then overwrites these values.
     */
    private var previousX = 0.0f
    private var previousY = 0.0f
    /**
     * True between a successful setSelectedAnnotations and the next clearSelection; many gesture
     * checks read it before touching the selection layout.
     */
    private var hasSelection = false
    /**
     * Set from clearSelection's reselecting flag and reported through isReselecting();
     * finishSelecting resets it once the new selection is in place.
     */
    private var isReselecting = false
    /**
     * Set by onPageRendered and reset by recycle; until it is set, a new selection layout is added
     * invisible so it does not show over a page that has not been drawn yet.
     */
    private var initialPageRendered = false
    /**
     * Wall-clock time of the last ACTION_DOWN in dispatchTouchEvent, used to ignore moves that
     * arrive before the long-press timeout.
     */
    private var clickDownTime: Long = 0
    /**
     * Set while onScroll moves the selection, so dispatchTouchEvent does not apply the same finger
     * movement a second time; endTouch clears it.
     */
    private var isAnnotationMovingOnScroll = false
    /**
     * True from onDown until endTouch; while set, refreshSelectedAnnotationView leaves the
     * bounding boxes of the selected views alone so a drag in progress is not reset.
     */
    private var isTouching = false
    /**
     * Presenter that drives selectionView; when setSelectedAnnotations replaces the layout,
     * setNewLayout points the presenter at the new one.
     */
    private val selectionPresenter = AnnotationSelection(selectionView, configuration, themeConfiguration)
    /**
     * Holds the reveal chain from returnSelectedAnnotationViewsTemporarily; recycle clears it so
     * no timer keeps running against a recycled page.
     */
    private val pageEditorSubscriptions = CompositeDisposable()
    /**
     * The running reveal chain, kept on its own so a new reveal or clearSelection can cancel it
     * before it extracts the annotation again.
     */
    private var temporaryAnnotationHideDisposable: Disposable? = null

    private val documentView: DocumentView = pageLayout.parentView

    /**
     * Edit mode found under the finger when a scroll or long press starts. onScroll,
     * dispatchTouchEvent and finishSelecting apply moves with it, and null means the gesture does
     * not edit the selection.
     */
    private var selectionEditMode: EditMode? = null

    /** Snapping handler instance to handle measurement annotations. */
    private var measurementsSnapper: MeasurementSnappingHandler? = null

    /**
     * Wraps the detector from the constructor and also answers isEditable, isRendered and the
     * group lookups used throughout the selection logic.
     */
    private val annotationHitDetector = EditableAnnotationHitDetector(annotationHitDetector)
    /**
     * Shared PDF-to-view transform, refilled in onDown and updateView and read by the hit tests
     * and view-to-PDF conversions in between, so a stale value lasts only until the next down
     * event or page update.
     */
    private val pdfToViewMatrix = Matrix()
    /**
     * Backing list of the selection; setSelectedAnnotations adds only annotations that are
     * rendered, editable and accepted by the prepare listeners, and clearSelection empties it.
     */
    private val mutableSelectedAnnotations = ArrayList<Annotation>()

    /**
     * The list of currently selected annotations.
     */
    val selectedAnnotations: List<Annotation>
        get() = Collections.unmodifiableList(mutableSelectedAnnotations)

    /**
     * The list of selected annotation views.
     * Note: This returns a list of currently present annotation views. They won't be there when there are no
     * annotations currently selected.
     *
     * If you want to check if a specific annotation is selected, call [isAnnotationSelected] instead.
     */
    val selectedAnnotationViews: List<AnnotationView<*>>
        get() = selectionView.children.mapNotNull { it as? AnnotationView<*> }.toList()

    /**
     * Handed to the page's gesture handling; as an inner class instance it reads and writes the
     * editor's selection state directly.
     */
    val gestureReceiver: GestureReceiver = PageEditorGestureReceiver()

    /**
     * Translates down, scroll, tap, long-press and double-tap gestures into selection changes and
     * edits. The isInterested methods decide up front which gestures this receiver claims, based
     * on hasSelection and on whether the down event hit an annotation.
     */
    private inner class PageEditorGestureReceiver : SimpleGestureReceiver() {

        // Records property changes of the selected annotations for one editing gesture; it exists
        // from the first edit-mode scroll until onUp stops it.
        private var recorder: AnnotationPropertyEditRecorder? = null

        // Whether onDown hit an annotation; scroll, tap and long-press interest and the magnifier
        // updates in onScroll depend on it.
        private var downEventOnAnnotation: Boolean = false

        // Main-thread handler that delays showing the magnifier by showMagnifierDelay; endTouch
        // removes the pending runnable, so a touch that ends within 100 ms does not show it.
        private val delayHandler: Handler = Handler(Looper.getMainLooper())
        private var showMagnifierRunnable: Runnable? = null
        private val showMagnifierDelay = 100L

        // Returns early when a recorder already exists, so repeated scroll starts within one
        // gesture share one recording; the recording covers the annotations selected at that
        // moment.
        private fun createRecorder() {
            if (recorder != null) return
            recorder = AnnotationPropertyEditRecorder
                .forAnnotations(selectedAnnotations, onEditRecordedListener)
                .also { it.startRecording() }
        }

        // Refreshes pdfToViewMatrix first because the hit test here and the later callbacks of the
        // same gesture rely on it. A hit on a base line annotation shows the angular helper lines,
        // and the magnifier logic runs for any hit.
        override fun onDown(downEvent: MotionEvent) {
            isTouching = true
            pageLayout.getPdfToViewTransformation(pdfToViewMatrix)
            val annotation = annotationHitDetector.getTouchedAnnotation(downEvent, pdfToViewMatrix, true)
            downEventOnAnnotation = annotation != null
            if (annotation != null) {
                if (annotation.type.isBaseLineAnnotation) {
                    selectionPresenter.showAngularHelperLines()
                }
                handleMeasurementMagnifierVisibility(downEvent)
            }
        }

        // Asks the parent not to intercept only when the presenter finds an edit mode of the
        // current selection under the down event, so a scrolling container does not take over the
        // edit.
        override fun isDisallowInterceptGesture(downEvent: MotionEvent): Boolean {
            return hasSelection && selectionPresenter.getEditModeFromTouch(downEvent) != null
        }

        // Claims the scroll in three cases: a rectangle selection is already running, the down
        // event hits an edit mode of the selection, or multi-selection is active or the touch is
        // still on an annotation. In the edit-mode case the recorder starts before the first edit,
        // so the drag's changes are recorded from their start.
        override fun isInterestedInScroll(downEvent: MotionEvent): Boolean {
            if (isInRectangleSelectionMode()) {
                return true
            }
            // Reset for each new scroll decision so an edit mode from an earlier gesture cannot
            // carry over.
            selectionEditMode = null
            var editMode: EditMode? = null
            if (hasSelection) {
                // Find the edit mode according to a MotionEvent.
                editMode = selectionPresenter.getEditModeFromTouch(downEvent)
            }
            if (editMode != null) {
                selectionEditMode = editMode
                createRecorder()
                // A zero delta hands the down event to the presenter, which starts the edit at the
                // touch point before any movement arrives.
                selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(
                    editMode,
                    downEvent,
                    0.0f,
                    0.0f,
                )
                pageLayout.requestDisallowInterceptTouchEvent(true)
                return true
            }
            // With multi-selection active the scroll is claimed even off annotations, because
            // onScroll turns it into a rectangle selection.
            return isMultiSelectionModeActive ||
                (downEventOnAnnotation && annotationHitDetector.getTouchedAnnotation(downEvent, pdfToViewMatrix, false) != null)
        }

        // Long presses are claimed on annotations, or in multi-selection mode inside the selection
        // rectangle, where onLongPress opens the popup toolbar.
        override fun isInterestedInLongPress(ev: MotionEvent): Boolean {
            return downEventOnAnnotation || (isMultiSelectionModeActive && selectionView.isSelectionRectangleHit(ev))
        }

        // A long press on an annotation that is already selected opens the popup toolbar. On an
        // unselected annotation that can be selected and extracted, outside writing mode, it
        // replaces the selection. If dragging is allowed and the selection is not locked, it also
        // arms drag mode so the same finger can move the annotation right away.
        override fun onLongPress(ev: MotionEvent): Boolean {
            val touchedAnnotation = annotationHitDetector.getTouchedAnnotation(ev, pdfToViewMatrix, false)
            if (touchedAnnotation != null) {
                if (isAnnotationSelected(touchedAnnotation)) {
                    showPopupToolbarForSelection(ev)
                } else if (canBeSelected(touchedAnnotation) &&
                    !selectionPresenter.isWritingModeActive &&
                    isAnnotationExtractableToSelectionLayout(touchedAnnotation)
                ) {
                    // Clearing first keeps the new selection from merging with the old one; the
                    // flags request deselect notifications and mark the change as a reselection.
                    clearSelection(true, true)
                    setSelectedAnnotations(touchedAnnotation)

                    // If the selectedAnnotations modification above also results in selection, we should prevent "touch passthrough".
                    pageLayout.requestDisallowInterceptTouchEvent(true)

                    // onScroll and dispatchTouchEvent read this mode, and finishSelecting replays
                    // it once the views are ready.
                    if (selectionPresenter.isDraggingEnabled && !selectionPresenter.isSelectionLocked) {
                        selectionEditMode = EditMode.drag()
                    }
                }
            } else if (isMultiSelectionModeActive && selectionView.isSelectionRectangleHit(ev)) {
                showPopupToolbarForSelection(ev)
            }
            // True only for extractable annotations, even when the toolbar branch above ran for a
            // selected one.
            return touchedAnnotation != null &&
                isAnnotationExtractableToSelectionLayout(touchedAnnotation)
        }

        // Taps matter only when something is selected, so they can deselect or enter writing mode,
        // or when the down event hit an annotation.
        override fun isInterestedInTap(ev: MotionEvent): Boolean = hasSelection || downEventOnAnnotation

        // In single-selection mode, a tap inside the current selection goes to onTapInSelection.
        // Otherwise the multi-selection or default handler decides, and both receive the
        // highest-priority touched annotation, which may be null.
        override fun onTap(event: MotionEvent): Boolean {
            val annotation = getTouchedAnnotationWithPriority(event)
            if (annotation != null && !isMultiSelectionModeActive && hasSelection && selectionView.isInView(event)) {
                // Tap inside the current selection.
                return onTapInSelection(event, annotation, hadSelection = true)
            }
            return if (isMultiSelectionModeActive) {
                onMultiSelectionModeTap(event, annotation)
            } else {
                onDefaultModeTap(event, annotation)
            }
        }

        // Double taps are claimed only inside a selection that holds exactly one view.
        override fun isInterestedInDoubleTap(ev: MotionEvent): Boolean {
            return hasSelection && selectionView.isInView(ev) && selectionView.childCount == 1
        }

        // Writing mode is tried first. Only when it is refused and the view is an
        // IconAnnotationView does the annotation editor open, and the tap then counts as handled.
        override fun onDoubleTap(ev: MotionEvent): Boolean {
            if (hasSelection && selectionView.isInView(ev) && selectionView.childCount == 1) {
                val annotationView = selectionView.getSelectedAnnotationView(0)
                if (!selectionPresenter.tryEnterWritingMode() && annotationView is IconAnnotationView) {
                    annotationView.annotation?.let { annotationEditorController.showAnnotationEditor(it, false) }
                    return true
                }
            }
            return false
        }

        // Converts a point in page-layout coordinates to the magnifier view's coordinates through
        // window positions. For example, x = 100 on a page at window x 50, with the magnifier view
        // at window x 20, gives 100 + 50 - 20 = 130.
        private fun getMagnifierShowPosition(x: Float, y: Float, magnifierManager: MagnifierManager): Pair<Float, Float> {
            val selectionLayoutWindowPos = IntArray(2)
            pageLayout.getLocationInWindow(selectionLayoutWindowPos)
            val magnifierWindowPos = IntArray(2)
            magnifierManager.view.getLocationInWindow(magnifierWindowPos)

            // Finally we need to position the magnifier relative to the magnifier view.
            val finalX = x + selectionLayoutWindowPos[0] - magnifierWindowPos[0]
            val finalY = y + selectionLayoutWindowPos[1] - magnifierWindowPos[1]
            return Pair(finalX, finalY)
        }

        /**
         * Shows the magnifier when a scale or edit handle of a single selected measurement annotation is touched.
         *
         * @param event is the [MotionEvent] used to trigger the magnifier.
         */
        private fun handleMeasurementMagnifierVisibility(event: MotionEvent) {
            // Exits when there is no magnifier manager or no edit mode under the touch; the
            // touched handle is recorded before the scale-or-edit-handle check, and endTouch
            // resets it in either case.
            val magnifierManager = pageLayout.parentView.magnifierManager ?: return

            val mode = selectionPresenter.getEditModeFromTouch(event) ?: return
            selectionPresenter.setTouchedHandle(mode.editModeHandle)

            if (!mode.isScaleOrEditHandleSet) return

            val selectedAnnotations = selectedAnnotations
            // The magnifier is offered only when exactly one annotation is selected; with two or
            // more selected nothing more happens.
            if (selectedAnnotations.size != 1) return

            val measurementAnnotation = selectedAnnotations.first()
            // Measurement annotations qualify except circles. The zoom is fixed at 2 and the show
            // call is delayed, and the runnable is kept so endTouch can cancel it.
            if (measurementAnnotation.isMeasurement && measurementAnnotation.type != AnnotationType.CIRCLE) {
                val position = getMagnifierShowPosition(event.x, event.y, magnifierManager)
                magnifierManager.setZoom(2f)

                val runnable = Runnable { magnifierManager.show(position.first, position.second) }
                delayHandler.postDelayed(runnable, showMagnifierDelay)
                showMagnifierRunnable = runnable

                // Hide the touched handle so it doesn't obstruct the magnifier.
                selectionPresenter.hideTouchedHandle(true)

                // Show the label of the measurement.
                measurementAnnotation.measurementInfo?.label?.let {
                    pageLayout.parentView.showMeasurementPopupText(it)
                }
            }
        }

        // selectionEditMode is read once into a local at the start. In multi-selection mode, a
        // scroll that does not edit the selection starts a rectangle at the first event, and each
        // later event stretches it to the finger. With an edit mode, each delta is converted to
        // PDF size and applied, and a visible magnifier and the measurement label follow the
        // finger.
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            var selectionEditMode = selectionEditMode
            if (selectionEditMode == null && isMultiSelectionModeActive && !isInRectangleSelectionMode()) {
                startRectangleSelectionMode(e1)
            }

            return when {
                isInRectangleSelectionMode() -> {
                    stretchRectangleSelectionTo(e2)
                    true
                }
                selectionEditMode != null -> {
                    isAnnotationMovingOnScroll = true
                    // The signs are the reverse of dispatchTouchEvent, which computes its deltas
                    // as current minus previous position and negates y.
                    val newDx = -TransformationUtils.convertViewSizeToPdfSize(
                        dx,
                        pdfToViewMatrix,
                    )

                    val newDy = TransformationUtils.convertViewSizeToPdfSize(
                        dy,
                        pdfToViewMatrix,
                    )
                    selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(
                        selectionEditMode,
                        e2,
                        newDx,
                        newDy,
                    )
                    if (downEventOnAnnotation) {
                        val magnifierManager = pageLayout.parentView.magnifierManager

                        if (magnifierManager?.isMagnifierVisible == true) {
                            // Update the position of the magnifier for measurements.
                            val position = getMagnifierShowPosition(e2.x, e2.y, magnifierManager)
                            magnifierManager.show(position.first, position.second)

                            // Update the text on the measurement label if the selected annotation is a measurement.
                            val selectedAnnotations = selectedAnnotations
                            if (selectedAnnotations.size == 1) {
                                selectedAnnotations.first().measurementInfo?.label?.let {
                                    pageLayout.parentView.showMeasurementPopupText(it)
                                }
                            }
                        }
                    }
                    true
                }
                else -> false
            }
        }

        override fun onCancel(cancelEvent: MotionEvent) {
            endTouch()
        }

        // endTouch writes pending view changes back to the annotations before the recorder stops,
        // so the recording includes them.
        override fun onUp(upEvent: MotionEvent) {
            endTouch()
            stopRecording()
        }

        // Removes the annotation's whole group, or just the annotation when the detector returns
        // no member list. For example, tapping B in a selection A, B, C where B and C share a
        // group leaves only A selected.
        private fun removeAnnotationFromSelection(annotation: Annotation) {
            // When removing, we operate on groups.
            val originalAnnotationList = annotationHitDetector.getAllMembersOfGroup(annotation)
            val updatedSelection = mutableSelectedAnnotations.minus(originalAnnotationList ?: listOf(annotation))
            setSelectedAnnotations(updatedSelection)
        }

        // Resets touch state, cancels the delayed magnifier, hides the helper UI and finally
        // commits edits made in the selection views to the annotations.
        private fun endTouch() {
            isAnnotationMovingOnScroll = false
            finishRectangleSelectionMode()
            isTouching = false
            selectionPresenter.hideGuides()
            //  If the text popup is visible on the screen we want to dismiss it when the user
            //  stops touching the screen.
            showMagnifierRunnable?.let { delayHandler.removeCallbacks(it) }
            val magnifierManager = pageLayout.parentView.magnifierManager
            magnifierManager?.dismiss()
            pageLayout.parentView.hideMeasurementTextPopup()

            // Also hide the handler selected if it's visible.
            selectionPresenter.setTouchedHandle(EditModeHandle())
            selectionPresenter.hideTouchedHandle(false)

            // Also runs on cancel, so a cancelled gesture still writes its partial edits back to
            // the annotations.
            updateEditedAnnotations()
        }

        // Stopping ends this gesture's recording, and clearing the field lets the next edit-mode
        // scroll start a new one.
        private fun stopRecording() {
            recorder?.stopRecording()
            recorder = null
        }

        // Clears the edit mode so a later move does not drag the annotation; a tap that does not
        // enter writing mode is passed to the selection layout.
        private fun onTapInSelection(event: MotionEvent, annotation: Annotation, hadSelection: Boolean): Boolean {
            selectionEditMode = null
            if (!selectionPresenter.tryEnterWritingMode()) {
                selectionView.onSelectionTapped()
            }
            return true
        }

        // Toggles the touched annotation. A selected one is removed along with its group, and an
        // unselected one is added, which setSelectedAnnotations expands to its group. A tap on
        // empty space clears the whole selection, and the tap always counts as handled.
        private fun onMultiSelectionModeTap(event: MotionEvent, touchedAnnotation: Annotation?): Boolean {
            if (touchedAnnotation != null) {
                // Topmost touched annotation is already selected - remove it from selection.
                if (mutableSelectedAnnotations.contains(touchedAnnotation)) {
                    removeAnnotationFromSelection(touchedAnnotation)
                } else {
                    val updatedSelection = mutableSelectedAnnotations.plus(touchedAnnotation)
                    setSelectedAnnotations(updatedSelection)
                }
            } else {
                clearSelection(true, true)
            }
            return true
        }

        // The old selection is cleared first; the reselecting flag is true only when the tap lands
        // on an editable annotation.
        private fun onDefaultModeTap(event: MotionEvent, touchedAnnotation: Annotation?): Boolean {
            val cleared = clearSelection(
                true,
                touchedAnnotation != null && isEditable(touchedAnnotation),
            )

            // A note that is not editable, or any note when the editing license feature is
            // missing, opens the annotation editor. Editable annotations are selected when
            // canBeSelected allows it, and the tap counts as handled either way. Other touched
            // annotations leave the tap unhandled, and a tap on empty space reports whether a
            // selection was cleared.
            return when {
                touchedAnnotation != null -> when {
                    touchedAnnotation.type == AnnotationType.NOTE &&
                        (!isEditable(touchedAnnotation) || !Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) -> {
                        // Notes that can't be edited, or any note without an annotation editing license, open the annotation editor.
                        TransformationUtils.convertViewPointToPdfPoint(PointF(event.x, event.y), pageLayout.getPdfToViewTransformation(null))
                        annotationEditorController.showAnnotationEditor(touchedAnnotation, true)
                        true
                    }
                    isEditable(touchedAnnotation) -> {
                        when {
                            canBeSelected(touchedAnnotation) -> {
                                setSelectedAnnotations(touchedAnnotation)
                            }
                        }
                        true
                    }
                    else -> false
                }
                else -> cleared
            }
        }

        private fun isInRectangleSelectionMode() = selectionPresenter.isInRectangleSelectionMode()

        // Starts at most one rectangle selection, anchored at the PDF point of the first scroll
        // event.
        private fun startRectangleSelectionMode(event: MotionEvent) {
            if (isInRectangleSelectionMode()) return

            val downPos = PointF(event.x, event.y)
            TransformationUtils.convertViewPointToPdfPoint(downPos, pdfToViewMatrix)

            selectionPresenter.startRectangleSelectionMode(downPos, themeConfiguration)

            // If a multi-select rectangle is being drawn, we should deselect any previously selected annotations.
            clearSelection(true, true)
        }

        // Follows the finger in PDF coordinates so the rectangle stays tied to the page at any
        // zoom.
        private fun stretchRectangleSelectionTo(event: MotionEvent) {
            val movePos = PointF(event.x, event.y)
            TransformationUtils.convertViewPointToPdfPoint(movePos, pdfToViewMatrix)

            selectionPresenter.stretchRectangleSelectionTo(movePos)
        }

        // Called from endTouch on every up or cancel, so it returns early when no rectangle
        // selection is running.
        private fun finishRectangleSelectionMode() {
            if (!isInRectangleSelectionMode()) return

            selectionPresenter.finishRectangleSelectionMode()
        }

        // The non-short-circuit or makes both calls run even when the first already reports a
        // change; the page rendering is refreshed once if either did.
        private fun updateEditedAnnotations() {
            if (selectionView.applyChangesToAnnotations() or selectionView.prepareSelectedAnnotationsForSave()) {
                pageLayout.annotationRenderingCoordinator.refreshRenderingForAnnotations(mutableSelectedAnnotations, false, null)
            }
        }

        // For example, A and B both in group g1 cannot be grouped again, A in g1 with B in g2 can,
        // and A with no group plus B in g1 can.
        private fun canGroup(annotations: List<Annotation>): Boolean {
            // We can't group 1 annotation.
            if (annotations.size < 2) {
                return false
            }

            // If at least one annotation is not in a group, we can group.
            if (annotations.any { !it.isPartOfGroup() }) {
                return true
            }

            // If there are multiple groups, we can group them.
            return groups(annotations).size > 1
        }

        // Ungrouping is offered as soon as any annotation carries a group id.
        private fun canUngroup(annotations: List<Annotation>): Boolean {
            return annotations.any { it.isPartOfGroup() }
        }

        /**
         * Displays the given popup toolbar positioned at the given point.
         * @param popup The popup toolbar to display.
         * @param event The MotionEvent to position the toolbar at.
         */
        private fun showPopupToolbar(
            popup: PopupToolbar?,
            event: MotionEvent,
        ) {
            // Any active toolbar is dismissed even when no new popup was created; the position is
            // converted to PDF coordinates and passed with the page index.
            documentView.dismissActivePopupToolbar()

            popup?.let {
                val position = PointF(event.x, event.y)
                TransformationUtils.convertViewPointToPdfPoint(position, pdfToViewMatrix)
                documentView?.showPopupToolbar(it, pageLayout.state.pageIndex, position.x, position.y)
            }
        }

        /**
         * Creates an edit popup toolbar for the current selection and displays it.
         *
         * @param event The MotionEvent to position the toolbar at.
         */
        private fun showPopupToolbarForSelection(event: MotionEvent) {
            // Built from the current selection each time, so the menu matches the selection at
            // that moment.
            val popupToolbar =
                getSelectionPopToolbarForAnnotations(mutableSelectedAnnotations)
            showPopupToolbar(popupToolbar, event)
        }

        /**
         * Creates an edit popup toolbar for the given annotations.
         *
         * @param annotations The annotations to populate the popup toolbar.
         * @return popupToolbar for the given annotations.
         */
        private fun getSelectionPopToolbarForAnnotations(
            annotations: List<Annotation>,
        ): PopupToolbar? {
            // Returns null when the document view cannot create a toolbar. Items are added in a
            // fixed order: copy, delete, ungroup, group, edit, select more, each only when its
            // condition holds. The click listener dismisses the toolbar and then runs the action
            // for the item id.
            return documentView.createNewPopupToolbar()?.apply {
                menuItems = buildList {
                    if (documentView.annotationEditingHandler.isCopyEnabled(mutableSelectedAnnotations)) {
                        add(
                            PopupToolbarMenuItem(
                                R.id.pspdf__annotation_editing_toolbar_item_copy,
                                R.string.pspdf__copy,
                            ),
                        )
                    }
                    if (documentView.annotationEditingHandler.isDeleteEnabled(mutableSelectedAnnotations)) {
                        add(
                            PopupToolbarMenuItem(
                                R.id.pspdf__annotation_editing_toolbar_item_delete,
                                R.string.pspdf__delete,
                            ),
                        )
                    }

                    if (canUngroup(annotations)) {
                        add(
                            PopupToolbarMenuItem(
                                R.id.pspdf__annotation_editing_toolbar_item_ungroup,
                                R.string.pspdf__ungroup,
                            ),
                        )
                    }

                    if (canGroup(annotations)) {
                        add(
                            PopupToolbarMenuItem(
                                R.id.pspdf__annotation_editing_toolbar_item_group,
                                R.string.pspdf__group,
                            ),
                        )
                    }

                    // Edit is offered only outside annotation editing mode, with a non-empty
                    // selection and with annotation editing available for this configuration.
                    if (documentView.interactionMode != DocumentView.InteractionMode.ANNOTATION_EDITING &&
                        mutableSelectedAnnotations.any() &&
                        Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)
                    ) {
                        add(
                            PopupToolbarMenuItem(
                                R.id.pspdf__annotation_editing_toolbar_item_edit,
                                R.string.pspdf__edit,
                            ),
                        )
                    }

                    // Offer selecting more objects unless multi-selection is already active.
                    if (!documentView.isAnnotationMultiSelectionActive &&
                        Modules.getFeatures().canUseAnnotationTool(configuration, AnnotationTool.ANNOTATION_MULTI_SELECTION)
                    ) {
                        add(
                            PopupToolbarMenuItem(
                                R.id.pspdf__annotation_editing_toolbar_item_select_objects,
                                R.string.pspdf__select_more,
                            ),
                        )
                    }
                }

                // Returning true marks the click as consumed, including ids that match no branch
                // below.
                setOnPopupToolbarItemClickedListener { item: PopupToolbarMenuItem ->
                    documentView.dismissActivePopupToolbar()
                    when (item.id) {
                        R.id.pspdf__annotation_editing_toolbar_item_copy -> {
                            copySelectedAnnotations()
                        }
                        R.id.pspdf__annotation_editing_toolbar_item_delete -> {
                            deleteSelectedAnnotations()
                        }
                        R.id.pspdf__annotation_editing_toolbar_item_edit -> {
                            // Editing mode is entered with the whole selection, and only when the
                            // selection is not empty.
                            if (mutableSelectedAnnotations.firstOrNull() != null) {
                                documentView.enterAnnotationEditingMode(mutableSelectedAnnotations)
                            }
                        }
                        R.id.pspdf__annotation_editing_toolbar_item_group -> {
                            groupSelectedAnnotations()
                        }
                        R.id.pspdf__annotation_editing_toolbar_item_ungroup -> {
                            ungroupSelectedAnnotations()
                        }
                        R.id.pspdf__annotation_editing_toolbar_item_select_objects -> {
                            documentView.enterAnnotationCreationMode(AnnotationTool.ANNOTATION_MULTI_SELECTION)
                        }
                    }
                    true
                }
            }
        }
    }

    /**
     * setDocument runs before any hit test because it sets the editable types; recycle removes the
     * undo listener again.
     */
    init {
        setDocument(pdfDocument)
        registerUndoHistoryListener()
    }

    /**
     * Returns the presenter of the [AnnotationSelectionLayout].
     */
    fun getSelectionPresenter(): AnnotationSelection {
        return selectionPresenter
    }

    /**
     * Returns the [AnnotationSelectionLayout] for this page editor.
     */
    fun getSelectionView(): AnnotationSelectionLayout {
        return selectionView
    }

    /**
     * The editable types stay empty unless the license and configuration allow editing and the
     * document grants the annotations-and-forms permission. Within that, the configured editable
     * types are used, and an empty configured list falls back to
     * DEFAULT_EDITABLE_ANNOTATION_TYPES.
     */
    private fun setDocument(document: InternalPdfDocument) {
        var editableTypes: EnumSet<AnnotationType> = EnumSet.noneOf(AnnotationType::class.java)
        if (Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration) &&
            document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS)
        ) {
            if (configuration.editableAnnotationTypes.size > 0) {
                editableTypes.addAll(configuration.editableAnnotationTypes)
            } else {
                editableTypes = DEFAULT_EDITABLE_ANNOTATION_TYPES
            }
        }
        annotationHitDetector.setEditableAnnotationTypes(editableTypes)
    }

    /**
     * License and configuration check for this one annotation; selection also requires isEditable,
     * which depends on the types set in setDocument.
     */
    private fun canBeSelected(annotation: Annotation): Boolean {
        return Modules.getFeatures().canEditAnnotation(configuration, annotation)
    }

    /**
     * Read live from the document view, so it reflects mode changes without any notification.
     */
    private val isMultiSelectionModeActive: Boolean
        get() = documentView.isAnnotationMultiSelectionActive

    override fun isReselecting(): Boolean {
        return isReselecting
    }

    /**
     * Keeps the selection only when the newly selected annotation is on this page and already part
     * of it; otherwise this page deselects and sends notifications. If reading the page index or
     * selection throws IllegalStateException, the selection is cleared with the default flags
     * instead.
     */
    override fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean) {
        try {
            if (annotation.pageIndex != pageLayout.state.pageIndex || !selectedAnnotations.contains(annotation)) {
                clearSelection(true, true)
            }
        } catch (e: IllegalStateException) {
            clearSelection()
        }
    }

    /**
     * Returns whether the touch event belongs to one of selected annotations, if any is selected.
     *
     * @param event represents a touch event on the screen.
     * @return `true` if the touch hits at least one selected annotation, `false` otherwise.
     */
    fun isTouchOnSelectedAnnotation(event: MotionEvent): Boolean {
        // Needs a selection first, then hit-tests all annotations under the touch and returns true
        // as soon as one selected annotation is among them.
        val selectedAnnotations = selectedAnnotations
        if (selectedAnnotations.isEmpty()) {
            return false
        }

        val touchedAnnotations = annotationHitDetector.getTouchedAnnotations(event, pdfToViewMatrix, true)
        if (touchedAnnotations.isEmpty()) {
            return false
        }

        for (selectedAnnotation in selectedAnnotations) {
            if (touchedAnnotations.contains(selectedAnnotation)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the annotation touched by the given event, preferring annotations that aren't widgets, or null.
     *
     * @param event represents a touch event on the screen.
     * @return The touched annotation with the highest priority.
     */
    fun getTouchedAnnotationWithPriority(event: MotionEvent): Annotation? {
        val annotations = annotationHitDetector.getTouchedAnnotations(event, pdfToViewMatrix, true)
        if (annotations.isEmpty()) return null

        // Sorting the list of touched annotations to have widgets in the last position.
        Collections.sort(
            annotations,
            object : Comparator<Annotation> {
                override fun compare(a: Annotation, b: Annotation): Int {
                    if (a.isWidget() && !b.isWidget()) return 1
                    if (!a.isWidget() && b.isWidget()) return -1

                    return 0
                }

                fun Annotation.isWidget(): Boolean = AnnotationType.WIDGET == this.type
            },
        )

        return annotations[0]
    }

    /**
     * Returns `true` if there is an active selection.
     */
    fun hasSelection(): Boolean {
        return hasSelection
    }

    /**
     * Accepts every selection request passed through the manager.
     */
    override fun onPrepareAnnotationSelection(
        annotationSelectionController: AnnotationSelectionController,
        annotation: Annotation,
        annotationCreated: Boolean,
    ): Boolean {
        return true
    }

    /**
     * Updates the layout of the [selectionView].
     */
    fun updateView() {
        // Recomputes the shared pdfToViewMatrix from the page and passes it with the zoom to the
        // selection layout; the snapper's threshold is then updated from the same matrix, so both
        // stay in step.
        selectionView.onPageViewUpdated(pageLayout.getPdfToViewTransformation(pdfToViewMatrix), pageLayout.getZoomScale())
        measurementsSnapper?.updateSnappingThreshold(pdfToViewMatrix)
    }

    /**
     * Returns the annotations touched by the given rectangle in PDF coordinates.
     */
    fun getTouchedAnnotationsForRectangle(pdfRectOfInterest: RectF, onscreenOnly: Boolean = false): List<Annotation> {
        return annotationHitDetector.getTouchedAnnotationsForRectangle(pdfRectOfInterest, onscreenOnly)
    }

    /**
     * Returns the given view point snapped by the measurement snapper, or the point itself.
     */
    fun getSnappedPoint(viewPoint: PointF): PointF {
        // Falls back to the unchanged point when no snapper exists, for example when the
        // measurement feature is unavailable.
        return measurementsSnapper?.snapViewPoint(viewPoint) ?: viewPoint
    }

    /**
     * An annotation that is no longer editable is dropped from the selection. Otherwise its view
     * is refreshed and the lock flags are recomputed over the whole selection, because one
     * annotation changing its lock state can change the result for all. A content-locked
     * annotation anywhere in the selection exits writing mode, and an IllegalStateException clears
     * the selection.
     */
    fun onAnnotationUpdated(annotation: Annotation) {
        try {
            val selectedAnnotations = selectedAnnotations
            if (selectedAnnotations.contains(annotation)) {
                if (!isEditable(annotation)) {
                    setSelectedAnnotations(selectedAnnotations.minus(annotation))
                } else {
                    refreshSelectedAnnotationView(annotation)

                    var armLockedState = false
                    var armLockedContentsState = false
                    // Recompute the locked state of the whole selection.
                    for (selectedAnnotation in selectedAnnotations) {
                        armLockedState = armLockedState or selectedAnnotation.isLocked
                        armLockedContentsState = armLockedContentsState or selectedAnnotation.hasLockedContents()
                        // Once both flags are true no later annotation can change them, so the
                        // loop stops early.
                        if (armLockedState && armLockedContentsState) {
                            break
                        }
                    }
                    selectionPresenter.setSelectionLocked(armLockedState)
                    selectionPresenter.setSelectionLockedContents(armLockedContentsState)

                    if (armLockedContentsState) {
                        selectionPresenter.exitWritingMode()
                    }

                    selectionPresenter.refresh()
                }
            }
        } catch (e: IllegalStateException) {
            clearSelection()
        }
    }

    /**
     * Marks the page as drawn and shows a selection layout that was added invisible before the
     * first render.
     */
    fun onPageRendered() {
        initialPageRendered = true
        selectionView.visibility = View.VISIBLE
    }

    private fun isEditable(annotation: Annotation): Boolean {
        return annotationHitDetector.isEditable(annotation)
    }

    private fun isRendered(annotation: Annotation): Boolean {
        return annotationHitDetector.isRendered(annotation)
    }

    private fun Annotation.isPartOfGroup(): Boolean {
        return this.group != null
    }

    /**
     * Returns whether the given annotations are exactly the current selection.
     */
    private fun hasAnnotationSelection(annotations: List<Annotation>): Boolean {
        // Compares the sizes first and then membership, so a new list B, A matches a selection A,
        // B regardless of order.
        return if (annotations.size != mutableSelectedAnnotations.size) {
            false
        } else {
            annotations.all { isAnnotationSelected(it) }
        }
    }

    private fun isAnnotationSelected(annotation: Annotation): Boolean {
        return mutableSelectedAnnotations.contains(annotation)
    }

    /**
     * Initialises the [MeasurementSnappingHandler] ONLY if the feature is enabled.
     */
    fun initialiseMeasurementSnapper(document: InternalPdfDocument, page: Int) {
        // Leaves measurementsSnapper null when measurements are unavailable, and logs an
        // IllegalStateException from the handler instead of throwing; getSnappedPoint and
        // updateView both handle null.
        if (!Modules.getFeatures().hasMeasurementsLicenseAndIsEnabled(configuration)) return

        try {
            measurementsSnapper = MeasurementSnappingHandler(
                pageLayout.context,
                page,
                document,
                pdfToViewMatrix,
            )
        } catch (e: IllegalStateException) {
            PdfLog.e("PageEditor", e, "Failed to initialise MeasurementSnappingHandler.")
        }
    }

    /**
     * Removes the selection view at once instead of waiting for a rendering callback, because the
     * page is being recycled. Resetting initialPageRendered means the next selection on this page
     * starts hidden until the page renders again.
     */
    override fun recycle() {
        unregisterUndoHistoryListener()
        clearSelection(true, reselecting = false, forRemovingSelectionView = true)
        initialPageRendered = false
        pageEditorSubscriptions.clear()
    }

    /**
     * Only an UndoManager offers history-change callbacks, so any other edit listener is left
     * without registration.
     */
    private fun registerUndoHistoryListener() {
        if (onEditRecordedListener is UndoManager) {
            (onEditRecordedListener as UndoManager).addOnUndoHistoryChangeListener(this)
        }
    }

    private fun unregisterUndoHistoryListener() {
        if (onEditRecordedListener is UndoManager) {
            (onEditRecordedListener as UndoManager).removeOnUndoHistoryChangeListener(this)
        }
    }

    /**
     * Called on each text change in an extracted free-text view; every selected free-text
     * annotation is synchronized, not only the one being typed into.
     */
    override fun onTextChange(text: String) {
        for (annotation in selectedAnnotations) {
            if (annotation is FreeTextAnnotation) {
                // Push the edited text to the native annotation.
                annotation.internal?.synchronizeToNativeObjectIfAttached(true)
            }
        }
    }

    /**
     * Returns early when no selected annotation has a group. For example, if a history change puts
     * C into group g while A and B of g are selected, C is collected and the selection becomes A,
     * B, C.
     */
    override fun onUndoHistoryChanged(undoManager: UndoManager) {
        if (mutableSelectedAnnotations.none { annot -> annot.isPartOfGroup() }) {
            return
        }

        // Collect group members of the selected annotations that aren't selected yet.
        val allSelectedAnnotations = groups(mutableSelectedAnnotations).flatMapTo(HashSet()) { groupId ->
            annotationHitDetector.getAllMembersOfGroup(groupId)?.filterNot { it in mutableSelectedAnnotations } ?: emptyList()
        }

        // There are members of the group not in selection, so add them.
        if (allSelectedAnnotations.isNotEmpty()) {
            setSelectedAnnotations(mutableSelectedAnnotations.plus(allSelectedAnnotations))
        }
    }

    /**
     * Sets the selected annotations to the specified [Annotation] instances. Use this to set a specific selection from the outside.
     * The annotations must be from the page this [PageEditor] controls.
     */
    fun setSelectedAnnotations(vararg annotations: Annotation): Boolean {
        // Vararg form; called with no arguments it clears the current selection and returns false.
        return setSelectedAnnotations(
            annotationCreated = false,
            annotationsToSelect = annotations.asList(),
        )
    }

    /**
     * Sets the selected annotations to the specified [Annotation] instances. Use this to set a specific selection from the outside.
     * The annotations must be from the page this [PageEditor] controls.
     */
    fun setSelectedAnnotations(annotations: Collection<Annotation>): Boolean {
        return setSelectedAnnotations(
            annotationCreated = false,
            annotationsToSelect = annotations,
        )
    }

    /**
     * Sets the selected annotations to the specified [Annotation] instances. Use this to set a specific selection from the outside.
     * The annotations must be from the page this [PageEditor] controls.
     */
    fun setSelectedAnnotations(annotationCreated: Boolean, annotation: Annotation): Boolean {
        return setSelectedAnnotations(annotationCreated, listOf(annotation))
    }

    /**
     * Sets the selected annotations to the specified [Annotation] instances. Use this to set a specific selection from the outside.
     * The annotations must be from the page this [PageEditor] controls.
     */
    fun setSelectedAnnotations(annotationCreated: Boolean, annotationsToSelect: Collection<Annotation>): Boolean {
        // We first need to check if any of the selected annotations belong to one or more groups, their other members
        // need to be added to the selection as well.
        val groupedAnnotations = annotationsToSelect.groupByTo(HashMap()) { it.group }
        // Annotations are bucketed by group id, and a bucket whose size differs from the group's
        // full member list is replaced with all members. For example, selecting one of three
        // members of group g gives a bucket of 1 against 3, so all three are selected.
        groupedAnnotations.forEach { (groupId, groupAnnotations) ->
            // Get all the annotations that belong to the group.
            val allGroupAnnotations = annotationHitDetector.getAllMembersOfGroup(groupId)
            // If the sizes don't match, there may be group members to add.
            if (allGroupAnnotations != null && allGroupAnnotations.size != groupAnnotations.size) {
                // Replace them with all members of the group.
                groupAnnotations.clear()
                groupAnnotations.addAll(allGroupAnnotations)
            }
        }

        // ensureSelectable runs after group expansion, so a group member that fails the selection
        // checks is left out.
        val annotationsForSelection = groupedAnnotations.values.flatten().ensureSelectable()
        // Returns false without change when the filtered set equals the current selection, so
        // listeners are not notified again.
        if (hasSelection) {
            // Check if the new selection is the same as the old selection, if yes, we can keep the old state.
            if (hasAnnotationSelection(annotationsForSelection)) {
                return false
            }
            clearSelection(true, true)
        }
        hasSelection = true

        val allViewsReadyDetector = AnnotationViewsReadyDetector()
        val annotationsViews = ArrayList<AnnotationView<*>>(annotationsForSelection.size)
        // clearSelection removes the old layout only in the rendering callback, so a layout that
        // still has a parent is replaced by a fresh one instead of reused.
        if (selectionView.parent != null) {
            selectionView = AnnotationSelectionLayout(pageLayout, configuration, ConfigurationUtils.getAnnotationThemeConfiguration())
            selectionPresenter.setNewLayout(selectionView)
        } else {
            selectionPresenter.applyTheme(configuration, this.themeConfiguration)
        }
        selectionPresenter.setMeasurementSnappingHandler(measurementsSnapper)
        // Annotations extracted into views - their rendering is disabled once the views are ready.
        val alreadyExtractedViewAnnotations = ArrayList<Annotation>(annotationsForSelection.size)
        var isOneSelectedAnnotationLocked = false
        var isAtLeastOneSelectedAnnotationContentLocked = false
        var requiresSoftInput = false
        // A candidate is kept only if it is rendered, editable and accepted by the prepare
        // listeners. Of those, only extractable types get a view, which is tracked for readiness
        // and for whether it needs the soft keyboard.
        for (annotationForSelection in annotationsForSelection) {
            // Log an analytics event for selecting the annotation.
            Modules.getAnalytics().event("select_annotation").addAnnotationData(annotationForSelection).send()
            if (isRendered(annotationForSelection) &&
                isEditable(annotationForSelection) &&
                annotationEventDispatcher.notifyPrepareAnnotationSelection(selectionPresenter, annotationForSelection, annotationCreated)
            ) {
                mutableSelectedAnnotations.add(annotationForSelection)
                isOneSelectedAnnotationLocked = isOneSelectedAnnotationLocked or annotationForSelection.isLocked
                isAtLeastOneSelectedAnnotationContentLocked = isAtLeastOneSelectedAnnotationContentLocked or annotationForSelection.hasLockedContents()
                if (isAnnotationExtractableToSelectionLayout(annotationForSelection)) {
                    val annotationView = extractAnnotationIntoView(annotationForSelection)
                    annotationsViews.add(annotationView)
                    allViewsReadyDetector.add(annotationView)
                    alreadyExtractedViewAnnotations.add(annotationForSelection)
                    requiresSoftInput = requiresSoftInput or annotationView.hasSoftKeyboard(annotationCreated)
                }
            }
        }
        // When every candidate was rejected, the flag set above is rolled back and false is
        // returned before the layout is added to the page.
        if (mutableSelectedAnnotations.isEmpty()) {
            hasSelection = false
            return false
        }

        // Raises this page above its sibling views so the selection layout is drawn over them.
        pageLayout.bringToFront()

        selectionView.visibility =
            if (initialPageRendered) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        // Editing stays off until finishSelecting, so touches cannot edit views while page
        // rendering of their annotations is still on.
        selectionPresenter.isEditingEnabled = false
        // The selection UI will handle the annotation editing locked state.
        selectionPresenter.setSelectionLocked(isOneSelectedAnnotationLocked)
        selectionPresenter.setSelectionLockedContents(isAtLeastOneSelectedAnnotationContentLocked)
        selectionPresenter.setSelectedViews(*annotationsViews.toTypedArray())
        // Added only after the views and lock flags are set, so the layout is complete when it is
        // attached.
        pageLayout.addView(selectionView)

        // Hide the keyboard when no selected view needs it.
        if (!requiresSoftInput) {
            KeyboardUtils.hideKeyboard(pageLayout)
        }

        // Once all views report ready, views on a rendered page that cannot show at once are
        // hidden. Page rendering of the extracted annotations is then turned off, and
        // finishSelecting runs while those annotations stay excluded from rendering.
        allViewsReadyDetector.onceAllViewsReady(
            object : AnnotationViewsReadyDetector.OnAllViewsReadyListener {
                override fun onAllViewsReady() {
                    if (initialPageRendered) {
                        for (view in annotationsViews) {
                            // Views that can be shown immediately stay visible.
                            if (shouldShowSelectionImmediately(view.annotation)) {
                                continue
                            }
                            view.asView().visibility = View.INVISIBLE
                        }
                    }
                    pageLayout.annotationRenderingCoordinator.disableRenderingForAnnotations(alreadyExtractedViewAnnotations) {
                        pageLayout.annotationRenderingCoordinator.executeAndPreserveRenderingDisabledAnnotations(alreadyExtractedViewAnnotations) { finishSelecting() }
                    }
                }

                // Shows all views and enables editing, then replays a pending edit mode, such as
                // the drag armed by a long press, with a null event and zero delta. It notifies
                // listeners for each annotation and then for the whole selection, and a newly
                // created annotation enters writing mode right away.
                private fun finishSelecting() {
                    isReselecting = false
                    for (annotationView in annotationsViews) {
                        annotationView.asView().visibility = View.VISIBLE
                        annotationView.onEnterSelectionMode()
                    }
                    if (initialPageRendered) {
                        selectionView.visibility = View.VISIBLE
                    }
                    selectionPresenter.isEditingEnabled = true
                    selectionEditMode?.let {
                        selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(
                            it,
                            null,
                            0f,
                            0f,
                        )
                    }
                    for (annotation in mutableSelectedAnnotations) {
                        annotationEventDispatcher.notifyAnnotationSelected(annotation, annotationCreated)
                    }
                    annotationEventDispatcher.notifyAnnotationSelectionFinished(
                        mutableSelectedAnnotations,
                        annotationCreated,
                    )
                    selectionPresenter.hideGuides()
                    if (annotationCreated) {
                        selectionPresenter.tryEnterWritingMode()
                    }
                }
            },
        )
        return true
    }

    /**
     * Decides whether an extracted view may stay visible while page rendering is still being
     * turned off. Overlay annotations always qualify. Free text, non-normal blend modes, and the
     * listed types with an alpha other than 1 do not. For example, an ink annotation at alpha 0.5
     * stays hidden until finishSelecting, while a note at alpha 0.5 stays visible.
     */
    private fun shouldShowSelectionImmediately(annotation: Annotation?): Boolean {
        if (annotation == null) {
            return false
        }
        if (pageLayout.annotationRenderingCoordinator.isAnnotationOverlayEnabled(annotation)) {
            return true
        }
        if (annotation.type == AnnotationType.FREETEXT) {
            return false
        }
        if (annotation.blendMode != BlendMode.NORMAL) {
            return false
        }
        if (annotation.alpha != 1.0f) {
            when (annotation.type) {
                AnnotationType.INK,
                AnnotationType.LINE,
                AnnotationType.POLYGON,
                AnnotationType.POLYLINE,
                AnnotationType.STAMP,
                AnnotationType.CIRCLE,
                AnnotationType.SQUARE,
                -> return false
                else -> {}
            }
        }
        return true
    }

    /**
     * A single annotation only has to pass the selection and editability checks; with two or more,
     * BaseRectsAnnotation instances are dropped as well. For example, a BaseRectsAnnotation
     * selected alone is kept, but alongside other annotations it is removed.
     */
    private fun List<Annotation>.ensureSelectable(): List<Annotation> {
        // Early exit if the list is empty.
        if (this.isEmpty()) return this

        return if (this.size == 1) {
            filterTo(ArrayList()) { canBeSelected(it) && isEditable(it) }
        } else {
            buildList {
                this@ensureSelectable.forEach { annotation ->
                    if (canBeSelected(annotation) && isEditable(annotation) && annotation !is BaseRectsAnnotation) {
                        add(annotation)
                    }
                }
            }
        }
    }

    /**
     * Returns the free-text view behind this view when there is one, or null for other view types.
     */
    private fun AnnotationView<*>.asFreeTextAnnotationView(): FreeTextAnnotationView? {
        return when (this) {
            is ScalableFreeTextAnnotationView -> this.asFreeTextAnnotationView()
            is FreeTextAnnotationView -> this
            else -> null
        }
    }

    /**
     * The coordinator creates the view. Free-text views are wired to this editor for text changes
     * and to the edit listener for recording, and returnAnnotationViewsToPage unhooks both again.
     */
    private fun extractAnnotationIntoView(annotation: Annotation): AnnotationView<*> {
        val annotationView = pageLayout.annotationRenderingCoordinator.extractAnnotationIntoView(annotation)
        annotationView.asFreeTextAnnotationView()?.let {
            it.setEditTextViewListener(this)
            it.setOnEditRecordedListener(onEditRecordedListener)
        }

        // Refresh the view and its bounding box so they match the annotation.
        annotationView.refresh()
        annotationView.refreshBoundingBox()

        return annotationView
    }

    /**
     * showDeleteAnnotationViewAnimation decides whether deselect notifications are sent; after
     * this call the selection layout stays attached until page rendering is restored.
     */
    @JvmOverloads
    fun clearSelection(showDeleteAnnotationViewAnimation: Boolean = true, reselecting: Boolean = false): Boolean {
        return clearSelection(showDeleteAnnotationViewAnimation, reselecting, false)
    }

    /**
     * Returns true only when a selection existed. Without one, it still detaches a leftover layout
     * from this page when the view is being removed for good.
     */
    private fun clearSelection(showDeleteAnnotationViewAnimation: Boolean, reselecting: Boolean, forRemovingSelectionView: Boolean): Boolean {
        if (!hasSelection) {
            // When the selection view is removed, return any views it still holds even without a selection.
            if (forRemovingSelectionView && selectionView.parent == pageLayout) {
                returnAnnotationViewsToPage(selectionView.unwrapSelectedViews(), true)
                pageLayout.removeView(selectionView)
            }
            return false
        }
        // State is reset before any view or listener work, so callbacks triggered below already
        // see no selection.
        hasSelection = false
        isReselecting = reselecting
        selectionEditMode = null
        // The selection is gone, so a pending temporary reveal must not restore it.
        disposeTemporaryAnnotationHideDisposable()
        // A copy is taken because the notifications and the rendering callback need the old
        // annotations after the list is cleared.
        val selection = ArrayList(mutableSelectedAnnotations)
        mutableSelectedAnnotations.clear()
        // Captured locally because setSelectedAnnotations may replace selectionView before the
        // rendering callback below runs.
        val localSelectionView = selectionView
        selectionPresenter.isEditingEnabled = false
        selectionPresenter.exitWritingMode()
        localSelectionView.alpha = 1.0f
        // Each selected view leaves selection mode and pushes its attached annotation to the
        // native object, so edits made in the view are kept.
        for (selectedAnnotationView in selectedAnnotationViews) {
            selectedAnnotationView.onExitSelectionMode()
            selectedAnnotationView.annotation?.let {
                if (it.isAttached) {
                    val internal = it.internal
                    internal.synchronizeToNativeObjectIfAttached(true)
                }
            }
        }

        if (showDeleteAnnotationViewAnimation) {
            for (annotation in selection) {
                annotationEventDispatcher.notifyAnnotationDeselected(
                    annotation,
                    reselecting,
                )
            }
        }

        // When the layout is removed for good, it goes at once and the views are returned
        // animated. Otherwise page rendering is turned on first and the layout is removed in the
        // callback, so the annotation does not vanish from the page in between.
        if (forRemovingSelectionView) {
            pageLayout.removeView(localSelectionView)
            returnAnnotationViewsToPage(localSelectionView.unwrapSelectedViews(), true)
        } else {
            pageLayout.annotationRenderingCoordinator.enableRenderingForAnnotations(selection) {
                pageLayout.removeView(localSelectionView)
                returnAnnotationViewsToPage(localSelectionView.unwrapSelectedViews(), false)
            }
        }
        return true
    }

    /**
     * Free-text views are unhooked from this editor before the coordinator takes them back, so
     * later text edits do not reach a cleared selection.
     */
    private fun returnAnnotationViewsToPage(annotationViews: List<AnnotationView<*>>, animated: Boolean) {
        if (annotationViews.isNotEmpty()) {
            for (annotationView in annotationViews) {
                annotationView.asFreeTextAnnotationView()?.let {
                    it.setEditTextViewListener(null)
                    it.setOnEditRecordedListener(null)
                }
            }

            pageLayout.annotationRenderingCoordinator.returnAnnotationViewsToPage(annotationViews, animated)
        }
    }

    /**
     * Temporarily shows the first selected annotation rendered on the page instead of its view, fading the
     * selection out and back in, and then extracts the annotation into a view again.
     */
    fun returnSelectedAnnotationViewsTemporarily() {
        // Cancels any earlier reveal first; only the first selected annotation is revealed.
        disposeTemporaryAnnotationHideDisposable()
        if (!hasSelection) {
            return
        }

        val coordinator = pageLayout.annotationRenderingCoordinator
        // At 0 ms the layout starts a 300 ms fade-out while page rendering of the annotation is
        // turned on. After a 700 ms delay it fades back in over 300 ms. At 1000 ms rendering is
        // turned off again, and the annotation is extracted into a view if the page still has a
        // selection.
        val disposable = Completable.fromAction {
            val annotation = selectedAnnotations.first()
            val annotationView = coordinator.createAnnotationView(annotation)
            // Render the annotation on the page again, then return the created view.
            coordinator.enableRenderingForAnnotations(listOf(annotation)) {
                coordinator.returnAnnotationViewsToPage(listOf(annotationView), false)
            }
        }
            .doOnSubscribe { // Fade out the selection view.
                selectionView.alpha = SELECTION_VIEW_VISIBLE_ALPHA
                ViewCompat.animate(selectionView).alpha(SELECTION_VIEW_INVISIBLE_ALPHA).setDuration(Z_INDEX_REVEAL_ANIMATION_DURATION_MS)
            }
            .delay(Z_INDEX_REVEAL_DURATION_MS - Z_INDEX_REVEAL_ANIMATION_DURATION_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .andThen(
                Completable.fromAction {
                    // And then fade back in.
                    selectionView.alpha = SELECTION_VIEW_INVISIBLE_ALPHA
                    ViewCompat.animate(selectionView)
                        .alpha(SELECTION_VIEW_VISIBLE_ALPHA)
                        .setDuration(Z_INDEX_REVEAL_ANIMATION_DURATION_MS)
                },
            )
            .delay(Z_INDEX_REVEAL_ANIMATION_DURATION_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .doOnComplete {
                val annotation = selectedAnnotations[0]
                // Stop rendering again and switch back to view.
                coordinator
                    .disableRenderingForAnnotations(listOf(annotation)) {
                        if (hasSelection) {
                            // Continue editing only if still selected when rendering is disabled
                            extractAnnotationIntoView(annotation)
                        }
                    }
            }
            .subscribe()
        // Kept for cancellation and added to the composite, so recycle clears it too.
        temporaryAnnotationHideDisposable = disposable
        pageEditorSubscriptions.add(disposable)
    }

    /**
     * Matches by object number or by identity, so a different instance of the same annotation
     * still refreshes its view.
     */
    fun refreshSelectedAnnotationView(annotation: Annotation) {
        for (selectedAnnotationView in selectedAnnotationViews) {
            if (selectedAnnotationView.annotation?.`objectNumber` == annotation.`objectNumber` ||
                selectedAnnotationView.annotation === annotation
            ) {
                refreshSelectedAnnotationView(selectedAnnotationView)
            }
        }
    }

    fun refreshSelectedAnnotationViews() {
        for (selectedAnnotationView in selectedAnnotationViews) {
            refreshSelectedAnnotationView(selectedAnnotationView)
        }
    }

    /**
     * Compares the layout's page rect with the annotation's bounding box; a mismatch means the
     * annotation was moved or resized outside this view.
     */
    private fun refreshSelectedAnnotationView(annotationView: AnnotationView<*>) {
        val layoutParams = annotationView.asView().layoutParams as OverlayLayoutParams
        val annotation = annotationView.annotation ?: return
        if (layoutParams.pageRect.pageRect == annotation.boundingBox) {
            // The bounding box is unchanged; it is refreshed only while not touching.
            if (!isTouching) {
                annotationView.refreshBoundingBox()
            }
            annotationView.refresh()
        } else {
            // The bounding box changed; it is refreshed only while not touching.
            if (!isTouching) {
                annotationView.refreshBoundingBox()
            }

            // Refresh the selection to match the changed bounding box.
            selectionPresenter.refresh()
            annotationView.refresh()
        }
    }

    /**
     * Posted to the next animation frame and checked there, so a selection cleared in between
     * causes no scroll.
     */
    override fun onScrollTo(pdfRect: RectF) {
        ViewCompat.postOnAnimation(pageLayout) {
            if (hasSelection) {
                pageLayout.ensurePDFRectVisible(pdfRect, true)
            }
        }
    }

    /**
     * Dispatches touch events to the [AnnotationSelectionLayout] while there is a selection.
     *
     * @param ev The MotionEvent to dispatch to the children of the view.
     * @return `true` in case [ev] was handled by this view or one of its children, `false` otherwise.
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Tracks down and move events for the long-press drag path. It then forwards the event to
        // the selection layout only when a selection exists, the touch is inside it and
        // multi-selection is off.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                documentView.dismissActivePopupToolbar()
                previousX = ev.x
                previousY = ev.y
                clickDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                // Ignore moves before the long-press timeout, or while the annotation is already moved by scrolling.
                if ((
                        System.currentTimeMillis() -
                            clickDownTime
                        ) < ViewConfiguration.getLongPressTimeout() ||
                    isAnnotationMovingOnScroll
                ) {
                    return false
                }
                // Only an armed edit mode, such as the drag set in onLongPress, moves the
                // selection here. The y delta is negated because view y grows downward while PDF
                // page y grows upward.
                selectionEditMode?.let {
                    documentView.dismissActivePopupToolbar()
                    val newDx = ev.x - previousX
                    val newDy = ev.y - previousY
                    previousX = ev.x
                    previousY = ev.y
                    selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(
                        it,
                        ev,
                        TransformationUtils.convertViewSizeToPdfSize(
                            newDx,
                            pdfToViewMatrix,
                        ),
                        -TransformationUtils.convertViewSizeToPdfSize(newDy, pdfToViewMatrix),
                    )
                }
            }
        }

        if (isMultiSelectionModeActive) {
            // We do not want to start editing in the selection. Only selecting.
            return false
        }
        return hasSelection && selectionView.isInView(ev) && selectionView.dispatchTouchEvent(ev)
    }

    /**
     * Returns the IDs of the groups the given annotations belong to.
     */
    private fun groups(annotations: List<Annotation>): Set<String> {
        // Null group ids are skipped, so ungrouped annotations add nothing, and duplicate ids
        // collapse in the set.
        return annotations.mapNotNullTo(ArrayList(), Annotation::getGroup).toSet()
    }

    /**
     * Every selected annotation gets one fresh group id inside a single recording, so the edit
     * listener receives the whole group change from one recording.
     */
    private fun groupSelectedAnnotations() {
        val recorder = AnnotationPropertyEditRecorder.forAnnotations(
            mutableSelectedAnnotations,
            onEditRecordedListener,
        )

        // Record setting a new group id on all selected annotations.
        val groupId = Annotation.makeNewGroupId()
        recorder.startRecording()
        mutableSelectedAnnotations.forEach { annot -> annot.group = groupId }
        recorder.stopRecording()
    }

    /**
     * Clears the group id of every selected annotation inside a single recording.
     */
    private fun ungroupSelectedAnnotations() {
        val recorder = AnnotationPropertyEditRecorder.forAnnotations(
            mutableSelectedAnnotations,
            onEditRecordedListener,
        )
        // Record resetting the group of all selected annotations.
        recorder.startRecording()
        mutableSelectedAnnotations.forEach { annot -> annot.group = null }
        recorder.stopRecording()
    }

    private fun deleteSelectedAnnotations() {
        // Copy the selection, since setSelectedAnnotations() clears the selected annotations list.
        val annotationList = mutableSelectedAnnotations.toList()
        // An empty call takes the clearing path of setSelectedAnnotations and returns false.
        setSelectedAnnotations()
        documentView.annotationEditingHandler.deleteAnnotations(annotationList)
    }

    /**
     * Does nothing when the document view has no copy-paste manager.
     */
    private fun copySelectedAnnotations() {
        val copyPasteManager = documentView.copyPasteManager
        if (copyPasteManager != null) {
            copyPasteManager.copyAnnotations(mutableSelectedAnnotations)
        }
    }

    /**
     * Disposes [temporaryAnnotationHideDisposable] if present.
     */
    private fun disposeTemporaryAnnotationHideDisposable() {
        temporaryAnnotationHideDisposable?.dispose()
        temporaryAnnotationHideDisposable = null
    }

    companion object {
        /**
         * Total reveal time; each fade takes Z_INDEX_REVEAL_ANIMATION_DURATION_MS, which leaves
         * 700 ms between the start of the fade-out and the start of the fade-in.
         */
        private const val Z_INDEX_REVEAL_DURATION_MS = 1000L
        private const val Z_INDEX_REVEAL_ANIMATION_DURATION_MS = 300L
        private const val SELECTION_VIEW_VISIBLE_ALPHA = 1.0f
        private const val SELECTION_VIEW_INVISIBLE_ALPHA = 0.0f

        /** Annotation types that are editable when the configuration lists none. */
        private val DEFAULT_EDITABLE_ANNOTATION_TYPES = EnumSet.of(
            AnnotationType.INK,
            AnnotationType.FREETEXT,
            AnnotationType.NOTE,
            AnnotationType.HIGHLIGHT,
            AnnotationType.SQUIGGLY,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.STAMP,
            AnnotationType.LINE,
            AnnotationType.SQUARE,
            AnnotationType.CIRCLE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.REDACT,
        )

        /** Annotation types that are extracted into views in the selection layout. */
        private val ANNOTATION_TYPES_WITH_EXTRACTED_VIEWS = EnumSet.of(
            AnnotationType.INK,
            AnnotationType.FREETEXT,
            AnnotationType.NOTE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.STAMP,
            AnnotationType.LINE,
            AnnotationType.SQUARE,
            AnnotationType.CIRCLE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.HIGHLIGHT,
            AnnotationType.SQUIGGLY,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.REDACT,
        )

        /**
         * Both type sets hold the same sixteen types, so an annotation made editable through the
         * configuration with a type outside this set is selected without getting a view, if it
         * passes the other checks.
         */
        @JvmStatic
        fun isAnnotationExtractableToSelectionLayout(annotation: Annotation) = annotation.type in ANNOTATION_TYPES_WITH_EXTRACTED_VIEWS
    }
}
