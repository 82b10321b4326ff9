/*
 * Lets the user place a free text or callout annotation on a page with a single tap. onEnterMode
 * binds the page layout and document and registers listeners for settings changes, deselection and
 * page changes; onChangeMode, onExitMode and onRecycleMode remove them again. Touches pass through
 * onTouchEvent. While an annotation is being edited, the page editor gets the first claim on each
 * touch. Otherwise the gesture detector turns a confirmed tap that stayed within the slop
 * threshold into a new annotation. editedAnnotation is the state these paths share: it is set when
 * an annotation is created and cleared when editing finishes or the annotation is deselected.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.FreeTextAnnotationExtensions;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.FreeTextAnnotationUtils;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Page mode handler for creating free text annotations.
 */
public class FreeTextAnnotationModeHandler implements AnnotationPageModeHandler,
        AnnotationManager.OnAnnotationCreationModeSettingsChangeListener,
        AnnotationManager.OnAnnotationDeselectedListener {

    /**
     * Side length of the default box in dp, before zoom and conversion to PDF units; the result is
     * raised to the minimal box size when it is smaller.
     */
    private static final int DEFAULT_ANNOTATION_SIZE_DP = 80;

    private final GestureDetectorCompat gestureDetector;
    private final AnnotationTool annotationTool;
    private final AnnotationToolVariant toolVariant;
    private final Context context;
    private final AnnotationCreationSpecialModeHandler handler;

    /**
     * Set in onEnterMode; startFreeTextEditor does nothing while it is still null.
     */
    private PdfDocument document;

    private PageLayout pageLayout;
    private SimpleDocumentListener documentListener;

    /**
     * Raw screen coordinates of the last down event, compared with the tap position to tell a tap
     * from a drag; cleared when the gesture is canceled.
     */
    private Point lastDownEvent;
    /**
     * The annotation currently being created and edited, or null; while it is non-null, touches go
     * to the page editor first.
     */
    private FreeTextAnnotation editedAnnotation = null;

    public FreeTextAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler,
            @NonNull AnnotationTool annotationTool, @NonNull AnnotationToolVariant variant) {
        this.handler = handler;
        this.toolVariant = variant;
        context = handler.getContext();
        this.annotationTool = annotationTool;
        gestureDetector = new GestureDetectorCompat(handler.getContext(), new FreeTextAnnotationGestureListener());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Nothing to do.
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix viewToPdfTransformation) {
        // Nothing to do
    }

    /**
     * Undoes the registrations made in onEnterMode; the document listener is created only there,
     * so it is null if the mode was never entered.
     */
    private void removeListeners() {
        handler.getAnnotationEventDispatcher().removeOnAnnotationCreationModeSettingsChangeListener(this);
        handler.getAnnotationEventDispatcher().removeOnAnnotationDeselectedListener(this);

        if (documentListener != null) {
            handler.getFragment().removeDocumentListener(documentListener);
        }
    }

    /**
     * Builds a new annotation at view point (x, y) from the handler's current settings and adds it
     * to the page; returns early without a document, that is before onEnterMode.
     */
    private void startFreeTextEditor(float x, float y) {
        if (document == null) {
            return;
        }
        Matrix viewToPdfTransformation = pageLayout.getPdfToViewTransformation(null);

        // Create a default box for the free text.
        final float minimalBoxSize = FreeTextAnnotationExtensions
                .getMinimalFreeTextSize(handler.getThickness(), handler.getTextSize());

        // Default size is 80 dp in pixels, scaled by the zoom and converted to PDF units, but
        // never below the minimal size for the current thickness and text size; e.g. if the
        // conversion gives 60 and the minimum is 25, the box side is 60.
        final float defaultBoxSize = Math.max(minimalBoxSize, TransformationUtils.convertViewSizeToPdfSize(
                ViewUtils.dpToPx(pageLayout.getContext(), DEFAULT_ANNOTATION_SIZE_DP) * pageLayout.getState()
                        .getZoom(), viewToPdfTransformation));

        final PointF freetextPosition = new PointF(x, y);
        TransformationUtils.convertViewPointToPdfPoint(freetextPosition, viewToPdfTransformation);

        // PDF y grows upward, so the box runs right and down from the tap point: a tap at PDF
        // (100, 500) with size 60 gives left 100, top 500, right 160, bottom 440.
        RectF boundingBox = new RectF(freetextPosition.x, freetextPosition.y, freetextPosition.x + defaultBoxSize,
                freetextPosition.y - defaultBoxSize);

        // Make sure the new annotation is on the page
        Size pageSize = document.getPageSize(pageLayout.getState().getPageIndex());
        // The page rectangle is also given top first (height, then 0) to match the orientation of
        // boundingBox.
        DrawingUtils.clampPdfRectToRect(boundingBox, new RectF(0, pageSize.height, pageSize.width, 0));

        // Scrolls so the new box is visible before the annotation is added.
        pageLayout.getParentView().scrollTo(boundingBox, pageLayout.getState().getPageIndex(), 200, false);

        editedAnnotation = new FreeTextAnnotation(pageLayout.getState().getPageIndex(), boundingBox, "");
        // Defaults are applied first so that the explicit setters below override them with the
        // current tool settings.
        handler.applyAnnotationDefaults(editedAnnotation);
        editedAnnotation.setColor(handler.getColor());
        editedAnnotation.setTextSize(handler.getTextSize());
        editedAnnotation.setFillColor(handler.getFillColor());
        editedAnnotation.setAlpha(handler.getAlpha());

        BorderStylePreset borderStylePreset = handler.getBorderStylePreset();
        editedAnnotation.setBorderStyle(borderStylePreset.getBorderStyle());
        editedAnnotation.setBorderEffect(borderStylePreset.getBorderEffect());
        editedAnnotation.setBorderEffectIntensity(borderStylePreset.getBorderEffectIntensity());
        editedAnnotation.setBorderDashArray(borderStylePreset.getDashArray());

        // When the preset has no border, the width is 1 instead of the chosen thickness.
        if (borderStylePreset.hasBorder()) {
            editedAnnotation.setBorderWidth(handler.getThickness());
        } else {
            editedAnnotation.setBorderWidth(1);
        }

        editedAnnotation.setFontName(handler.getFont().getName());

        // Callouts also get the callout intent, a line end taken from the first of the handler's
        // line ends, and callout points.
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            editedAnnotation.setIntent(FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT);
            editedAnnotation.setLineEnd((LineEndType) handler.getLineEnds().first);

            // Resize annotation to fit the text.
            FreeTextAnnotationExtensions.resizeAnnotationToFitText(editedAnnotation, pageSize,
                    FreeTextAnnotationUtils.ScaleMode.SCALE, FreeTextAnnotationUtils.ScaleMode.SCALE, null);

            // Calculate the RectF of the resized annotation.
            RectF annotationRectF = editedAnnotation.getBoundingBox(boundingBox);

            final List<PointF> points = new ArrayList<>();
            // The first callout point lies 100 units left of the text box and 50 below its
            // vertical centre, with each coordinate clamped at 0; e.g. a box with left 150 and
            // centerY 400 gives (50, 350).
            points.add(new PointF(Math.max(0, annotationRectF.left - 100), Math.max(0, annotationRectF.centerY() - 50)));
            // The two zero points fill the list to three entries before positionCallOutPoints
            // works on it.
            points.add(new PointF());
            points.add(new PointF());

            editedAnnotation.setCallOutPoints(points);
            FreeTextAnnotationExtensions.positionCallOutPoints(editedAnnotation);
        } else {
            // Non-callout tools read their resize options from the fragment's annotation
            // configuration for this tool and variant; the result may be null.
            FreeTextAnnotationConfiguration freeTextToolConfiguration = (FreeTextAnnotationConfiguration) handler
                    .getFragment().getAnnotationConfiguration()
                    .get(annotationTool, toolVariant, FreeTextAnnotationConfiguration.class);
            editedAnnotation.setRotation(0);
            if (freeTextToolConfiguration != null) {
                // Horizontal resizing takes priority and uses SCALE for both modes; vertical
                // resizing alone keeps the first mode FIXED. With neither option enabled, or with
                // no configuration, the computed default box stays.
                if (freeTextToolConfiguration.isHorizontalResizingEnabled()) {
                    // Resize annotation to accommodate text.
                    FreeTextAnnotationExtensions.resizeAnnotationToFitText(editedAnnotation, pageSize,
                            FreeTextAnnotationUtils.ScaleMode.SCALE, FreeTextAnnotationUtils.ScaleMode.SCALE, null);
                } else if (freeTextToolConfiguration.isVerticalResizingEnabled()) {
                    // Resize annotation to accommodate text.
                    FreeTextAnnotationExtensions.resizeAnnotationToFitText(editedAnnotation, pageSize,
                            FreeTextAnnotationUtils.ScaleMode.FIXED, FreeTextAnnotationUtils.ScaleMode.SCALE, null);
                }
            }
        }

        // The annotation is added only after every property is set, so it enters the page fully
        // configured.
        handler.getFragment().addAnnotationToPage(editedAnnotation, true);
    }

    /**
     * Ends editing by clearing the page editor's selection, optionally opening the annotation
     * inspector, and dropping the reference; does nothing when no annotation is being edited.
     */
    public void finishFreeTextEditor(boolean openAnnotationInspector) {
        if (editedAnnotation == null) {
            return;
        }

        pageLayout.getPageEditor().clearSelection(false, openAnnotationInspector);
        editedAnnotation = null;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return annotationTool;
    }

    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        // Callout tools report their own handler type; every other tool reports plain free text.
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            return PageModeHandlerType.FREETEXT_CALLOUT_ANNOTATIONS;
        }
        return PageModeHandlerType.FREETEXT_ANNOTATIONS;
    }

    @Override
    public void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        // Pushes the new color, text size, fill and alpha onto the annotation being created, then
        // refreshes the selected views so the change shows; with nothing being edited, the change
        // is ignored here.
        if (editedAnnotation != null) {
            editedAnnotation.setColor(controller.getColor());
            editedAnnotation.setTextSize(controller.getTextSize());
            editedAnnotation.setFillColor(controller.getFillColor());
            editedAnnotation.setAlpha(controller.getAlpha());

            pageLayout.getPageEditor().refreshSelectedAnnotationViews();
        }
    }

    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean fromUser) {
        // Reference comparison: only deselecting the annotation this handler created ends its
        // editing, so later taps create new annotations again.
        if (annotation == editedAnnotation) {
            editedAnnotation = null;
        }
    }

    @Override
    public boolean onChangeMode() {
        // Only removes listeners; the annotation being edited is left as it is.
        removeListeners();
        return false;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        // The document is taken from the page state here, which is what later lets
        // startFreeTextEditor run.
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        handler.getAnnotationEventDispatcher().addOnAnnotationCreationModeSettingsChangeListener(this);
        handler.getAnnotationEventDispatcher().addOnAnnotationDeselectedListener(this);
        handler.onEnterAnnotationCreationMode(this);
        documentListener = new SimpleDocumentListener() {
            @Override
            public void onPageChanged(PdfDocument document, int pageIndex) {
                // Finishes editing, without opening the inspector, only when the document moved to
                // a different page and this page layout has no visible part on screen.
                if (pageIndex != pageLayout.getState().getPageIndex() && !pageLayout
                        .getLocalVisibleRect(new Rect())) {
                    finishFreeTextEditor(false);
                }
            }
        };
        handler.getFragment().addDocumentListener(documentListener);
    }

    @Override
    public boolean onExitMode() {
        // Reuses onChangeMode to remove listeners, then tells the handler that creation mode
        // ended.
        onChangeMode();
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        // Removes listeners like onChangeMode but reports recycling to the handler instead of an
        // exit.
        removeListeners();
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Forget the last down event when the gesture is canceled.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Without a stored down point, onSingleTapConfirmed rejects the next tap.
            lastDownEvent = null;
        }

        // If we are currently editing an annotation, don't treat this as an annotation creation.
        return (editedAnnotation != null
                && pageLayout.getPageEditor().dispatchTouchEvent(ev))
                || gestureDetector.onTouchEvent(ev);
    }

    private class FreeTextAnnotationGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stores raw coordinates to match the raw coordinates used in the slop check;
            // returning true keeps the detector tracking the gesture.
            lastDownEvent = new Point((int) e.getRawX(), (int) e.getRawY());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // If no down event exists or the slop threshold was hit, don't consider this a click
            if (lastDownEvent == null || ViewUtils
                    .slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) e.getRawX(),
                            (int) e.getRawY())) {
                return false;
            }

            // Close any other free text annotations currently open
            for (AnnotationPageModeHandler otherHandler : handler.getActivePageModeHandlers()) {
                // Every active free text handler, this one included, finishes its edit, and only
                // this handler passes true, so it alone may open the inspector.
                if (otherHandler instanceof FreeTextAnnotationModeHandler) {
                    FreeTextAnnotationModeHandler freeTextAnnotationModeHandler = (FreeTextAnnotationModeHandler) otherHandler;
                    freeTextAnnotationModeHandler
                            .finishFreeTextEditor(otherHandler == FreeTextAnnotationModeHandler.this);
                }
            }

            // The new annotation is placed with view-relative coordinates, unlike the raw ones
            // used in the slop check.
            startFreeTextEditor(e.getX(), e.getY());
            return true;
        }
    }
}
