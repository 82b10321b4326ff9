/*
 * Holds one active page mode handler at a time and passes drawing, touches and page transformation
 * updates to it. The three enter methods retire the previous handler before installing a new one
 * and calling onEnterMode(this). Annotation creation builds a handler chosen by the annotation
 * tool, while content editing and text selection have their own entry points. A second, optional
 * holder handler only receives onDraw and onPageViewUpdated, and always after the current handler.
 * updateView pushes the parent PageLayout's PDF-to-view transformation to both handlers and
 * schedules a redraw, but only once the parent exists and has state.
 */
package com.pspdfkit.internal.views.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.instant.internal.views.page.InstantCommentMarkerCreationModeHandler;
import com.pspdfkit.instant.internal.views.page.InstantHighlightCommentCreationModeHandler;
import com.pspdfkit.internal.annotations.shapes.SimpleShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler;
import com.pspdfkit.internal.ui.ImmersiveModeManager;
import com.pspdfkit.internal.utilities.ImmersiveModeUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.handler.AnnotationMultiSelectionModeHandler;
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler;
import com.pspdfkit.internal.views.page.handler.CameraImageStampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.CircleAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler;
import com.pspdfkit.internal.views.page.handler.EraserAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.FreeTextAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.GalleryImageStampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.InkAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.LineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MagicInkAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementAreaPolygonAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementAreaSimpleShapeAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementDistanceAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementPerimeterAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.NoneAnnotationSelectedModeHandler;
import com.pspdfkit.internal.views.page.handler.NoteCreationModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandlerType;
import com.pspdfkit.internal.views.page.handler.PolygonAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.PolylineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.RedactionModeHandler;
import com.pspdfkit.internal.views.page.handler.SignatureAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.SoundAnnotationCreationModeHandler;
import com.pspdfkit.internal.views.page.handler.SquareAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.SquigglyAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.StampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.StrikeoutAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.TextSelectionModeHandler;
import com.pspdfkit.internal.views.page.handler.UnderlineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.utils.EraserToolsProvider;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

/**
 * View used for handling touches to draw annotations interactively over the page.
 */
public class SpecialModeView extends View implements Recyclable {

    /**
     * Obtained from the context in the constructor and may be null, in which case touches skip the
     * immersive-mode restore.
     */
    private final ImmersiveModeManager immersiveModeManager;
    /**
     * Passed on only to the signature handler.
     */
    @NonNull
    private final AnnotationHitDetector annotationHitDetector;

    /**
     * The active handler, or null when no special mode is on; the enter methods replace it, and
     * exitSpecialMode and recycle set it back to null.
     */
    private @Nullable PageModeHandler currentModeHandler;
    /**
     * Drawn after currentModeHandler and updated alongside it, but it never gets touches or enter,
     * exit or recycle calls, so it outlives exitSpecialMode and recycle.
     */
    private @Nullable PageModeHandler pageModeHandlerViewHolder;

    @SuppressWarnings("WeakerAccess")
    public SpecialModeView(Context context, @NonNull AnnotationHitDetector annotationHitDetector) {
        super(context);
        this.immersiveModeManager = ImmersiveModeUtils.getImmersiveModeManager(context);
        this.annotationHitDetector = annotationHitDetector;
    }

    @SuppressWarnings("WeakerAccess")
    public void enterAnnotationCreationMode(
            @NonNull AnnotationTool annotationTool,
            @NonNull AnnotationToolVariant annotationToolVariant,
            @NonNull AnnotationCreationSpecialModeHandler modeHandler) {
        PdfLog.d("PSPDFKit.PdfView", "Entering annotation creation mode for " + annotationTool + ".");

        // If we are already in annotation creation mode for the same tool and variant, just
        // bail out.
        if (currentModeHandler != null) {
            // A text selection handler is left completely through exitSpecialMode, which sets
            // currentModeHandler to null before the annotation handler is built.
            if (currentModeHandler.getPageModeHandlerType() == PageModeHandlerType.TEXT_SELECTION) {
                exitSpecialMode();
            } else {
                // Any other handler is cast to AnnotationPageModeHandler so its tool and variant
                // can be compared. Both must match for the early return, so INK with a different
                // variant still gets a fresh handler.
                if (((AnnotationPageModeHandler) currentModeHandler).getAnnotationTool().equals(annotationTool)
                        && ((AnnotationPageModeHandler) currentModeHandler).getAnnotationToolVariant().equals(annotationToolVariant)) {
                    return;
                }
                // When only the tool changes, the old handler gets onChangeMode rather than
                // onExitMode, and a true result triggers a refresh before the replacement is
                // created.
                if (currentModeHandler.onChangeMode()) {
                    updateView();
                }
            }
        }

        // Several tools share a handler class. FREETEXT and FREETEXT_CALLOUT pass the tool itself
        // to the handler, and so do MEASUREMENT_DISTANCE and MEASUREMENT_SCALE_CALIBRATION, so one
        // class serves each pair.
        switch (annotationTool) {
            case NONE:
                currentModeHandler = new NoneAnnotationSelectedModeHandler(modeHandler);
                break;
            case INK:
                currentModeHandler = new InkAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case MAGIC_INK:
                currentModeHandler = new MagicInkAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            // The eraser's circle paint and extracted annotations view are both derived from the
            // creation mode handler by EraserToolsProvider.
            case ERASER:
                currentModeHandler = new EraserAnnotationModeHandler(modeHandler,
                        EraserToolsProvider.getEraserCirclePaint(modeHandler),
                        EraserToolsProvider.getExtractedAnnotationsView(modeHandler));
                break;
            case NOTE:
                currentModeHandler = new NoteCreationModeHandler(modeHandler, annotationToolVariant);
                break;
            case HIGHLIGHT:
                currentModeHandler = new HighlightAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case SQUIGGLY:
                currentModeHandler = new SquigglyAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case UNDERLINE:
                currentModeHandler = new UnderlineAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case STRIKEOUT:
                currentModeHandler = new StrikeoutAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case FREETEXT_CALLOUT:
            case FREETEXT:
                currentModeHandler = new FreeTextAnnotationModeHandler(modeHandler, annotationTool, annotationToolVariant);
                break;
            case STAMP:
                currentModeHandler = new StampAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case IMAGE:
                currentModeHandler = new GalleryImageStampAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case CAMERA:
                currentModeHandler = new CameraImageStampAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case LINE:
                currentModeHandler = new LineAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case SQUARE:
                currentModeHandler = new SquareAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case CIRCLE:
                currentModeHandler = new CircleAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case POLYGON:
                currentModeHandler = new PolygonAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case POLYLINE:
                currentModeHandler = new PolylineAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case SIGNATURE:
                // Only the signature handler receives the hit detector.
                currentModeHandler = new SignatureAnnotationModeHandler(modeHandler, annotationToolVariant, annotationHitDetector);
                break;
            case REDACTION:
                currentModeHandler = new RedactionModeHandler(modeHandler, annotationToolVariant);
                break;
            case SOUND:
                currentModeHandler = new SoundAnnotationCreationModeHandler(modeHandler, annotationToolVariant);
                break;
            case INSTANT_COMMENT_MARKER:
                currentModeHandler = new InstantCommentMarkerCreationModeHandler(modeHandler, annotationToolVariant);
                break;
            case INSTANT_HIGHLIGHT_COMMENT:
                currentModeHandler = new InstantHighlightCommentCreationModeHandler(modeHandler, annotationToolVariant);
                break;
            case MEASUREMENT_DISTANCE:
            case MEASUREMENT_SCALE_CALIBRATION:
                currentModeHandler = new MeasurementDistanceAnnotationModeHandler(modeHandler, annotationToolVariant, annotationTool);
                break;
            case MEASUREMENT_PERIMETER:
                currentModeHandler = new MeasurementPerimeterAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case MEASUREMENT_AREA_POLYGON:
                currentModeHandler = new MeasurementAreaPolygonAnnotationModeHandler(modeHandler, annotationToolVariant);
                break;
            case MEASUREMENT_AREA_ELLIPSE:
                // The ellipse and rectangle area tools share one class and differ only by
                // SimpleShape type, CIRCLE or SQUARE.
                currentModeHandler = new MeasurementAreaSimpleShapeAnnotationModeHandler(modeHandler, annotationToolVariant, SimpleShape.Type.CIRCLE);
                break;
            case MEASUREMENT_AREA_RECT:
                currentModeHandler = new MeasurementAreaSimpleShapeAnnotationModeHandler(modeHandler, annotationToolVariant, SimpleShape.Type.SQUARE);
                break;
            case ANNOTATION_MULTI_SELECTION:
                currentModeHandler = new AnnotationMultiSelectionModeHandler(modeHandler);
                break;
            // An unlisted tool assigns nothing, so currentModeHandler keeps whatever value it had
            // before the switch.
            default:
                break;
        }

        // The handler is entered with this view first, and then updateView hands it the current
        // transformation and posts a redraw.
        currentModeHandler.onEnterMode(this);
        updateView();
    }

    @SuppressWarnings("WeakerAccess")
    public void enterContentEditingMode(@NonNull ContentEditingSpecialModeHandler modeHandler) {
        // Unlike annotation creation, any previous handler is exited with onExitMode even if it is
        // another content editing handler. Its result is ignored, and no updateView follows the
        // enter.
        if (currentModeHandler != null) {
            currentModeHandler.onExitMode();
        }

        // The page index is read from the parent PageLayout's state, so the view must be attached
        // to a PageLayout at this point.
        currentModeHandler = new ContentEditingModeHandler(modeHandler, getContext(), getParentView().getState().getPageIndex());
        currentModeHandler.onEnterMode(this);
    }

    public void enterTextSelectionMode(@Nullable TextSelection textSelection,
                                       @NonNull TextSelectionSpecialModeHandler textSelectionSpecialModeHandler) {
        if (currentModeHandler != null) {
            // Re-entering text selection reuses the existing handler and swaps in the new
            // selection, which may be null, without calling onEnterMode again.
            if (currentModeHandler instanceof TextSelectionModeHandler) {
                ((TextSelectionModeHandler) currentModeHandler).setTextSelection(textSelection);
                return;
            }
            currentModeHandler.onExitMode();
        }

        currentModeHandler = new TextSelectionModeHandler(textSelection, textSelectionSpecialModeHandler);
        currentModeHandler.onEnterMode(this);
    }

    public void exitSpecialMode() {
        // Does nothing when no handler is active. Otherwise the handler's onExitMode result
        // decides whether a refresh is needed, and the holder handler is left in place.
        if (this.currentModeHandler != null) {
            PdfLog.d("PSPDFKit.PdfView", "Exiting special mode.");

            if (currentModeHandler.onExitMode()) {
                updateView();
            }

            currentModeHandler = null;
        }
    }

    public PageModeHandler getCurrentMode() {
        return currentModeHandler;
    }

    /**
     * Casts the Android parent, so this returns null when the view is detached and throws
     * ClassCastException if the parent is not a PageLayout.
     */
    public PageLayout getParentView() {
        return (PageLayout) getParent();
    }

    public boolean isInSpecialMode() {
        // Both a local handler and the enclosing layout's own parent must report special mode, so
        // a handler set here alone does not count. The parent chain is consulted only when a
        // handler exists.
        return currentModeHandler != null && getParentView().getParentView().isInSpecialMode();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // While we are in special mode (aka drawing), draw to the canvas.
        if (currentModeHandler != null) {
            // The current handler draws first and the holder draws afterwards, so the holder's
            // output lies on top.
            currentModeHandler.onDraw(canvas);
        }

        if (pageModeHandlerViewHolder != null) {
            pageModeHandlerViewHolder.onDraw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // If immersive mode is active restore it if needed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && immersiveModeManager != null) {
            immersiveModeManager.restoreImmersiveMode(false);
        }

        // A touch is consumed only when a handler exists and reports handling it, and the holder
        // never sees touches. Returning false on ACTION_DOWN makes Android stop delivering the
        // rest of that gesture to this view.
        return currentModeHandler != null && currentModeHandler.onTouchEvent(event);
    }

    @Override
    public void recycle() {
        // Mirrors exitSpecialMode but calls onRecycleMode instead of onExitMode, so handlers can
        // tell recycling apart from a normal exit. The holder is kept here as well.
        if (currentModeHandler != null) {
            PdfLog.d("PSPDFKit.PdfView", "Exiting special mode.");

            if (currentModeHandler.onRecycleMode()) {
                updateView();
            }

            currentModeHandler = null;
        }
    }

    public void updateView() {
        // Before the layout is attached or has state, handlers get no transformation and no redraw
        // is posted.
        if (getParentView() == null || !getParentView().hasState()) return;
        if (currentModeHandler != null) {
            // Each handler gets its own getPdfToViewTransformation(null) result, since the method
            // is called once per handler.
            currentModeHandler.onPageViewUpdated(getParentView().getPdfToViewTransformation(null));
        }

        if (pageModeHandlerViewHolder != null) {
            pageModeHandlerViewHolder.onPageViewUpdated(getParentView().getPdfToViewTransformation(null));
        }

        // Schedules onDraw for the next animation frame instead of drawing synchronously.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Sets an additional page mode handler that is handled after the currently active special mode handler.
     * It will only receive onDraw callbacks and view update lifecycle events.
     */
    public void setPageModeHandlerViewHolder(@NonNull PageModeHandler pageModeHandlerViewHolder) {
        // Replaces any earlier holder without notifying it. The new holder receives no
        // transformation until the next updateView.
        this.pageModeHandlerViewHolder = pageModeHandlerViewHolder;
    }

    /**
     * Remove page handler view holder if present.
     */
    public void removePageModeHandlerViewHolder() {
        // The removed holder gets no callback, and because no invalidation is posted here, its
        // last drawing stays on screen until the next redraw.
        this.pageModeHandlerViewHolder = null;
    }
}
