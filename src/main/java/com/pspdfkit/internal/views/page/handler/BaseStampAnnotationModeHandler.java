/*
 * Base for stamp annotation creation on one page. onEnterMode stores the page layout, document and
 * page index from the special mode view and registers with the creation handler. Touch events go
 * to a gesture coordinator whose only receiver handles taps. An accepted tap tells every active
 * stamp handler to finish its editor, then starts this handler's editor at the tap position.
 * onEnterMode must run before taps arrive, because onTap reads pageLayout.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.vendor.google.ProgressDialog;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.internal.views.utils.gestures.Gesture;
import com.pspdfkit.internal.views.utils.gestures.GestureCoordinator;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Base mode handler for the stamp annotation creation workflow.
 */
public abstract class BaseStampAnnotationModeHandler implements AnnotationPageModeHandler {

    protected static final float MIN_STAMP_ANNOTATION_PDF_SIZE = 32.f;

    /**
     * Supplies the context, the fragment that adds annotations and the list of active page mode
     * handlers, and is told when this mode is entered, exited or recycled.
     */
    protected final AnnotationCreationSpecialModeHandler handler;
    private final GestureCoordinator gestureCoordinator;
    private final AnnotationToolVariant toolVariant;
    /**
     * Null while no dialog is shown; showProgressDialog uses it as a guard, so at most one dialog
     * exists at a time.
     */
    private ProgressDialog progressDialog;
    protected Context context;
    /**
     * This field, document and pageIndex are set in onEnterMode; until then they are null or zero.
     */
    protected PageLayout pageLayout;
    protected PdfDocument document;
    protected int pageIndex;

    protected BaseStampAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler,
                                             @NonNull AnnotationToolVariant toolVariant) {
        this.context = handler.getContext();
        this.handler = handler;
        this.toolVariant = toolVariant;
        this.gestureCoordinator = new GestureCoordinator(context);
        // Only taps are registered, so onTouchEvent reaches StampCreationGestureReceiver and no
        // other receiver.
        this.gestureCoordinator.setOrderedGestureReceivers(Gesture.Tap, new StampCreationGestureReceiver());
    }

    /**
     * Adds the passed stamp annotation to its page.
     *
     * @param stampAnnotation A reference to the stamp annotation.
     */
    protected void addStampAnnotationToDocument(@NonNull final StampAnnotation stampAnnotation) {
        handler.getFragment().addAnnotationToPage(stampAnnotation, true, null);
    }

    /**
     * Executed when the stamp editor must be shown on the screen.
     *
     * @param x Horizontal position of edited stamp annotation.
     * @param y Vertical position of edited stamp annotation.
     */
    protected abstract void startStampEditor(float x, float y);

    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    /**
     * Executed when the stamp editor must be closed on the screen.
     *
     * @param insertClosedStamp An indicator to insert or not already closed stamp.
     */
    protected void finishStampEditor(boolean insertClosedStamp) {

    }

    /**
     * Clearing the field lets the next showProgressDialog build a new dialog; with no dialog shown
     * this does nothing.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onChangeMode() {
        // If handler is changed we remove all listeners and information about shown editor.
        onRemoveListeners();
        // Passing false finishes the editor without inserting its stamp; listeners are removed
        // first.
        finishStampEditor(false);
        return false;
    }

    @Override
    public void onDraw(final Canvas canvas) {

    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        // onTap dereferences pageLayout, so it must be set here before any tap.
        this.pageLayout = specialModeView.getParentView();
        this.document = pageLayout.getState().getDocument();
        this.pageIndex = pageLayout.getState().getPageIndex();
        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onExitMode() {
        // Exit reuses the onChangeMode cleanup before notifying the creation handler.
        onChangeMode();
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        // Unlike exit, recycling removes listeners but does not call finishStampEditor.
        onRemoveListeners();
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public void onPageViewUpdated(Matrix matrix) {
        // no-op
    }

    protected void onRemoveListeners() {
        // no-op
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return gestureCoordinator.onTouchEvent(motionEvent);
    }

    protected void showProgressDialog() {
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(0);
        progressDialog.setMessage(LocalizationUtils.getString(context, R.string.pspdf__loading));
        progressDialog.show();
    }

    protected class StampCreationGestureReceiver extends SimpleGestureReceiver {

        /**
         * Raw screen position of the last down event; null when there is no down to pair with a
         * tap.
         */
        private Point lastDownEvent;

        @Override
        public void onCancel(@NonNull final MotionEvent motionEvent) {
            lastDownEvent = null;
        }

        @Override
        public void onDown(@NonNull final MotionEvent motionEvent) {
            lastDownEvent = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
        }

        @Override
        public boolean onTap(@NonNull final MotionEvent motionEvent) {
            // A tap is rejected when no down was recorded or it was cancelled, when the finger
            // moved past the slop threshold, or when it lands on the currently selected
            // annotation.
            if (lastDownEvent == null ||
                    ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y,
                            (int) motionEvent.getRawX(), (int) motionEvent.getRawY()) ||
                    pageLayout.getPageEditor().isTouchOnSelectedAnnotation(motionEvent)) {
                return false;
            }

            // Any currently displayed stamps should be finished.
            for (AnnotationPageModeHandler handler : handler.getActivePageModeHandlers()) {
                // The loop variable shadows the handler field, so here handler means each active
                // mode handler. Only this handler passes true and so asks to insert its closed
                // stamp; every other stamp handler finishes with false.
                if (handler instanceof BaseStampAnnotationModeHandler) {
                    ((BaseStampAnnotationModeHandler) handler).finishStampEditor(handler == BaseStampAnnotationModeHandler.this);
                }
            }

            // View-relative coordinates are used here, while the slop check above compares raw
            // screen coordinates.
            startStampEditor(motionEvent.getX(), motionEvent.getY());
            // Clearing the stored down means a later tap without a fresh down is rejected.
            lastDownEvent = null;

            return true;
        }

        @Override
        public boolean isInterestedInTap(@NonNull final MotionEvent motionEvent) {
            // Every tap is accepted at this stage; the filtering happens in onTap.
            return true;
        }
    }
}
