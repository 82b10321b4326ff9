/*
 * Collects each stroke in currentStroke as PDF points, so it survives zooming, and draws it back
 * through the matrix from onPageViewUpdated. On lift, finishStroke either appends the stroke to
 * lastInkAnnotation, when it starts near that ink, or finalizes that ink and adds a new one to the
 * page. The handler listens for annotation events from onEnterMode until exit, recycle or a tool
 * change. Each of those first saves the pending ink and then unregisters. Subclasses can hook in
 * through onTouchDown, onInkAnnotationFinalized and saveAnnotations.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws ink: each stroke is drawn over the page while the finger moves and becomes a line of an ink
 * annotation when lifted. Strokes that start on or near the last ink annotation are added to it; a
 * stroke elsewhere, or another annotation created on the page, finalizes it.
 */
public class InkAnnotationModeHandler implements AnnotationPageModeHandler, AnnotationProvider.OnAnnotationUpdatedListener {

    /** How far (in PDF points) from the last annotation a stroke may start and still be added to it. */
    private static final float JOIN_DISTANCE_PT = 30f;

    /**
     * Protected so that subclasses can read the tool's colour, thickness and alpha and reach the
     * fragment.
     */
    @NonNull protected final AnnotationCreationSpecialModeHandler handler;
    @NonNull private final AnnotationToolVariant toolVariant;
    /**
     * Style, cap and join are set once in the constructor; colour and width are set on every
     * onDraw from the handler's current values.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used only for drawing; touch points are converted with the page layout's own transformation
     * in toPdfPoint.
     */
    private final Matrix pdfToViewMatrix = new Matrix();

    /**
     * pageLayout, document and pageIndex are set in onEnterMode and are null or 0 before it.
     */
    protected PageLayout pageLayout;
    protected InternalPdfDocument document;
    protected int pageIndex;
    /** The ink annotation that strokes are added to, or null. */
    @Nullable protected InkAnnotation lastInkAnnotation;
    /** The stroke being drawn, in PDF points; empty when none is drawn. */
    private final List<PointF> currentStroke = new ArrayList<>();

    public InkAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.toolVariant = toolVariant;
        // Round caps and joins keep the drawn stroke smooth where its short segments meet.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.INK;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.INK_ANNOTATIONS;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        // Registered so that another annotation created on the page ends the joining of strokes
        // (see onAnnotationCreated).
        handler.getFragment().addOnAnnotationUpdatedListener(this);
        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onExitMode() {
        // Saving happens before unregistering, while the handler still tracks the last ink.
        saveAnnotations();
        handler.getFragment().removeOnAnnotationUpdatedListener(this);
        handler.onExitAnnotationCreationMode(this);
        // Always asks for a redraw.
        return true;
    }

    @Override
    public boolean onRecycleMode() {
        saveAnnotations();
        handler.getFragment().removeOnAnnotationUpdatedListener(this);
        handler.onRecycleAnnotationCreationMode(this);
        return true;
    }

    @Override
    public boolean onChangeMode() {
        saveAnnotations();
        handler.getFragment().removeOnAnnotationUpdatedListener(this);
        return true;
    }

    /** The changes to the last ink annotation are written to the document. */
    protected void saveAnnotations() {
        final InkAnnotation annotation = lastInkAnnotation;
        // Only an attached annotation is notified; one not on the page is skipped.
        if (annotation != null && annotation.isAttached()) {
            handler.getFragment().notifyAnnotationHasChanged(annotation);
        }
    }

    /** A stroke starts at the view point. */
    protected void onTouchDown(float x, float y) {
        // Clearing drops any stroke left by a gesture that never got UP or CANCEL.
        currentStroke.clear();
        currentStroke.add(toPdfPoint(x, y));
    }

    /** The ink annotation takes no more strokes. */
    protected void onInkAnnotationFinalized(@NonNull InkAnnotation annotation) {
        saveAnnotations();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE without a started stroke is not consumed.
                if (currentStroke.isEmpty()) return false;
                // Points batched since the previous event are added in order before the current
                // one, so fast strokes keep their shape.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    currentStroke.add(toPdfPoint(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                currentStroke.add(toPdfPoint(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke.isEmpty()) return false;
                // The lift point is added, then a copy is handed on, because currentStroke is
                // cleared right after and the copy is kept as an annotation line.
                currentStroke.add(toPdfPoint(event.getX(), event.getY()));
                finishStroke(new ArrayList<>(currentStroke));
                currentStroke.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without creating or changing any annotation.
                currentStroke.clear();
                break;
            default:
                return false;
        }
        // Every consumed event redraws, so the stroke in progress or its removal is shown.
        pageLayout.getSpecialModeView().updateView();
        return true;
    }

    private void finishStroke(@NonNull List<PointF> stroke) {
        final InkAnnotation last = lastInkAnnotation;
        // Only the stroke's first point decides. Example: box (100,100)-(200,150) grows to 70..230
        // by 70..180. A stroke starting at (220,120) is added; one starting at (240,120) makes a
        // new ink.
        if (last != null && isNear(last, stroke.get(0))) {
            final List<List<PointF>> lines = last.getLines();
            lines.add(stroke);
            // The grown list is written back with setLines, since adding to the list alone is not
            // relied on to change the annotation.
            last.setLines(lines);
            if (last.isAttached()) {
                handler.getFragment().notifyAnnotationHasChanged(last);
            }
            return;
        }
        // The field is cleared before the hook runs.
        if (last != null) {
            lastInkAnnotation = null;
            onInkAnnotationFinalized(last);
        }
        final InkAnnotation annotation = new InkAnnotation(pageIndex);
        // Defaults are applied first; the colour, width and alpha set after them override the
        // defaults with the tool's current values.
        handler.applyAnnotationDefaults(annotation);
        annotation.setColor(handler.getColor());
        annotation.setLineWidth(handler.getThickness());
        annotation.setAlpha(handler.getAlpha());
        final List<List<PointF>> lines = new ArrayList<>();
        lines.add(stroke);
        annotation.setLines(lines);
        // Set before adding to the page, so when onAnnotationCreated reports this same annotation,
        // its annotation != last check skips it and it is not finalized.
        lastInkAnnotation = annotation;
        handler.getFragment().addAnnotationToPage(annotation, false);
    }

    private static boolean isNear(@NonNull InkAnnotation annotation, @NonNull PointF point) {
        // sort orders the edges, because a PDF box may have top above bottom, and contains only
        // matches points in an ordered rect.
        final RectF box = annotation.getBoundingBox();
        box.sort();
        // A negative inset grows each side by JOIN_DISTANCE_PT.
        box.inset(-JOIN_DISTANCE_PT, -JOIN_DISTANCE_PT);
        return box.contains(point.x, point.y);
    }

    @NonNull
    private PointF toPdfPoint(float x, float y) {
        // Uses the page's current transformation at the moment of the touch rather than the cached
        // pdfToViewMatrix.
        return TransformationUtils.convertViewPointToPdfPoint(new PointF(x, y), pageLayout.getPdfToViewTransformation(null));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (currentStroke.isEmpty()) return;
        final int color = handler.getColor();
        // The colour's own alpha is scaled by the tool alpha. Example: colour alpha 255 and tool
        // alpha 0.5 give round(127.5) = 128.
        strokePaint.setColor(Color.argb(Math.round(Color.alpha(color) * handler.getAlpha()), Color.red(color), Color.green(color), Color.blue(color)));
        // Thickness is kept in PDF size and converted, so the drawn width follows the zoom like
        // the finished ink.
        strokePaint.setStrokeWidth(TransformationUtils.convertPdfSizeToViewSize(handler.getThickness(), pdfToViewMatrix));
        final Path path = new Path();
        for (int i = 0; i < currentStroke.size(); i++) {
            // Each stored point is copied before converting, so the stroke itself stays in PDF
            // points.
            final PointF point = TransformationUtils.convertPdfPointToViewPoint(new PointF(currentStroke.get(i).x, currentStroke.get(i).y), pdfToViewMatrix);
            if (i == 0) path.moveTo(point.x, point.y);
            else path.lineTo(point.x, point.y);
        }
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix pageToViewTransformationMatrix) {
        pdfToViewMatrix.set(pageToViewTransformationMatrix);
    }

    /** Another annotation created on the page finalizes the last ink annotation. */
    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        final InkAnnotation last = lastInkAnnotation;
        // Only a different annotation on this handler's page ends joining; annotations on other
        // pages are ignored.
        if (last != null && annotation != last && annotation.getPageIndex() == pageIndex) {
            lastInkAnnotation = null;
            onInkAnnotationFinalized(last);
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
    }

    /** A removed last ink annotation (e.g. undone) takes no more strokes. */
    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        // Compared by identity; after this, the next stroke always starts a new ink.
        if (annotation == lastInkAnnotation) {
            lastInkAnnotation = null;
        }
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
    }
}
