/*
 * Tracks the drag as a view rect whose start corner stays fixed while the opposite corner follows
 * the finger. Each move sorts that rect, converts it to PDF points, asks the document for the
 * page's text rects inside it, and then either creates the annotation or updates its rects. Lift
 * or cancel calls finishEditing, which can merge the result into an overlapping annotation and
 * resets for the next drag. Subclasses supply createAnnotation and may override the protected
 * hooks that decide rects, drawing, word snapping and merging. onPageViewUpdated provides the
 * matrix that onDraw uses.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks up the text that the user drags over: the annotation is made when the drag first meets
 * text, added to the page, and its rects follow the drag until the finger is lifted. A subclass
 * makes the annotation of its type.
 */
public abstract class MarkupAnnotationModeHandler implements AnnotationPageModeHandler {

    /**
     * Protected so that subclasses can reach the tool's colour and the fragment.
     */
    @NonNull protected final AnnotationCreationSpecialModeHandler specialModeHandler;
    @NonNull private final AnnotationToolVariant toolVariant;
    /**
     * The fill paint is for the text rects and the stroke paint is for the dragged rect; both get
     * their colour on each draw.
     */
    private final Paint textRectsPaint = new Paint();
    private final Paint screenRectPaint = new Paint();
    private final Matrix pdfToViewMatrix = new Matrix();

    /**
     * pageLayout, document and pageIndex are set in onEnterMode.
     */
    protected PageLayout pageLayout;
    protected InternalPdfDocument document;
    protected int pageIndex;
    /** The annotation being marked up, or null while no text has been met. */
    protected BaseRectsAnnotation annotation;

    /** Where the drag started and where it is now, in the page's pixels; empty without a drag. */
    private final RectF screenSelectionRect = new RectF();
    /**
     * True from DOWN until UP or CANCEL; gates MOVE handling, drawing and the results of
     * onExitMode and onRecycleMode.
     */
    private boolean dragging = false;
    /**
     * Replaced on each update and after each drag, never cleared in place.
     */
    @NonNull private List<RectF> selectedTextRects = new ArrayList<>();

    protected MarkupAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler specialModeHandler, @NonNull AnnotationToolVariant toolVariant) {
        this.specialModeHandler = specialModeHandler;
        this.toolVariant = toolVariant;
        textRectsPaint.setStyle(Paint.Style.FILL);
        screenRectPaint.setStyle(Paint.Style.STROKE);
    }

    /** The annotation for the text rects (PDF points) met first; null makes none. */
    @Nullable
    protected abstract BaseRectsAnnotation createAnnotation(@NonNull List<RectF> selectedTextRects);

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    /** The drag started with this rect (its start point twice), in the page's pixels. */
    protected void onMarkingUpStarted(@NonNull RectF touchRect) {
    }

    /** The annotation covers the selected text rects (PDF points). */
    protected void applyRectsToAnnotation(@NonNull BaseRectsAnnotation annotation, @NonNull List<RectF> selectedTextRects, @NonNull RectF selectedScreenRect) {
        // The default ignores the screen rect; an override may use it.
        annotation.setRects(selectedTextRects);
    }

    /** Whether the selected text is shown while dragging; otherwise the dragged rectangle is. */
    protected boolean highlightTextRects() {
        return true;
    }

    /** Whether only whole words are marked up. */
    protected boolean onlyIncludeFullWords() {
        return true;
    }

    /** Whether the new annotation is joined to an annotation of its kind and colour that it overlaps. */
    protected boolean mergeMarkupAnnotations() {
        return true;
    }

    /** The new annotation was added to the page. */
    protected void onNewAnnotationAdded(@NonNull BaseRectsAnnotation annotation, @NonNull AnnotationCreationSpecialModeHandler handler) {
        // The default only notifies the fragment that the annotation changed.
        handler.getFragment().notifyAnnotationHasChanged(annotation);
    }

    /** The drag ended: the annotation is joined to an overlapping one if asked, and marking up starts anew. */
    protected void finishEditing() {
        // The field is cleared first, so the next drag makes a new annotation even when merging is
        // skipped.
        final BaseRectsAnnotation annotation = this.annotation;
        this.annotation = null;
        // Only an attached annotation is merged; a detached one is left alone.
        if (annotation != null && annotation.isAttached() && mergeMarkupAnnotations()) {
            mergeIntoOverlappingAnnotation(annotation);
        }
        // A fresh list is used rather than clearing, so the list last passed to
        // applyRectsToAnnotation is left as it was.
        selectedTextRects = new ArrayList<>();
        screenSelectionRect.setEmpty();
        pageLayout.getSpecialModeView().updateView();
    }

    private void mergeIntoOverlappingAnnotation(@NonNull BaseRectsAnnotation annotation) {
        for (Annotation other : document.getAnnotationProvider().getAnnotations(pageIndex)) {
            // Candidates must be a different annotation of exactly the same class and the same
            // colour int.
            if (other == annotation || other.getClass() != annotation.getClass() || other.getColor() != annotation.getColor()) continue;
            final BaseRectsAnnotation otherMarkup = (BaseRectsAnnotation) other;
            // The first overlapping candidate in provider order takes the merge; others are not
            // checked.
            if (!overlaps(otherMarkup.getRects(), annotation.getRects())) continue;
            final List<RectF> rects = otherMarkup.getRects();
            // The rects are appended to the other annotation, this one is removed, and the other
            // is notified.
            rects.addAll(annotation.getRects());
            otherMarkup.setRects(rects);
            document.getAnnotationProvider().removeAnnotationFromPage(annotation);
            specialModeHandler.getFragment().notifyAnnotationHasChanged(otherMarkup);
            return;
        }
    }

    private static boolean overlaps(@NonNull List<RectF> first, @NonNull List<RectF> second) {
        for (RectF a : first) {
            for (RectF b : second) {
                // Copies are sorted because PDF rects may have top above bottom and
                // RectF.intersects needs ordered edges. Example: (10,20,50,5) becomes
                // (10,5,50,20); the stored rects stay unchanged.
                final RectF sortedA = new RectF(a);
                sortedA.sort();
                final RectF sortedB = new RectF(b);
                sortedB.sort();
                if (RectF.intersects(sortedA, sortedB)) return true;
            }
        }
        return false;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        specialModeHandler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onExitMode() {
        specialModeHandler.onExitAnnotationCreationMode(this);
        // Asks for a redraw only while a drag is under way.
        return dragging;
    }

    @Override
    public boolean onRecycleMode() {
        specialModeHandler.onRecycleAnnotationCreationMode(this);
        return dragging;
    }

    @Override
    public boolean onChangeMode() {
        // Changing tools neither merges nor resets an unfinished drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Both corners start at the touch, giving an empty rect until the first move.
                screenSelectionRect.set(event.getX(), event.getY(), event.getX(), event.getY());
                // The hook gets a copy, so it cannot alter the tracked rect.
                onMarkingUpStarted(new RectF(screenSelectionRect));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                // Only the finger corner moves; dragging left or up leaves the rect unsorted until
                // it is used.
                screenSelectionRect.right = event.getX();
                screenSelectionRect.bottom = event.getY();
                updateSelection();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An UP or CANCEL without a started drag is not consumed.
                if (!dragging) return false;
                dragging = false;
                finishEditing();
                return true;
            default:
                return false;
        }
    }

    /** The text under the dragged rectangle is marked up; the annotation is made when text is first met. */
    private void updateSelection() {
        // Example: a drag from (300,200) to (100,150) is stored as (300,200,100,150) and sorted to
        // (100,150,300,200).
        final RectF sortedScreenRect = new RectF(screenSelectionRect);
        sortedScreenRect.sort();
        final RectF pdfRect = new RectF(sortedScreenRect);
        // Converts pdfRect in place into PDF points.
        TransformationUtils.convertViewRectToPdfRect(pdfRect, pageLayout.getPdfToViewTransformation(pdfToViewMatrix));
        selectedTextRects = document.getPageTextRects(pageIndex, pdfRect, true, onlyIncludeFullWords());
        if (annotation == null) {
            final BaseRectsAnnotation newAnnotation = createAnnotation(selectedTextRects);
            // With no annotation from the subclass, for example before any text is met, the
            // handler only redraws and tries again on the next move.
            if (newAnnotation == null) {
                pageLayout.getSpecialModeView().updateView();
                return;
            }
            annotation = newAnnotation;
            // Defaults are applied first, then the tool's colour and alpha override them.
            specialModeHandler.applyAnnotationDefaults(newAnnotation);
            newAnnotation.setColor(specialModeHandler.getColor());
            newAnnotation.setAlpha(specialModeHandler.getAlpha());
            applyRectsToAnnotation(newAnnotation, selectedTextRects, sortedScreenRect);
            // onNewAnnotationAdded runs through the callback, after adding has completed.
            specialModeHandler.getFragment().addAnnotationToPage(newAnnotation, false,
                () -> onNewAnnotationAdded(newAnnotation, specialModeHandler));
        } else {
            applyRectsToAnnotation(annotation, selectedTextRects, sortedScreenRect);
            // Until the annotation is attached, its rects are updated without a change
            // notification.
            if (annotation.isAttached()) {
                specialModeHandler.getFragment().notifyAnnotationHasChanged(annotation);
            }
        }
        pageLayout.getSpecialModeView().updateView();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (!dragging) return;
        final int color = specialModeHandler.getColor();
        if (highlightTextRects()) {
            // A fixed alpha replaces the colour's own alpha and the tool alpha for the selection
            // shown.
            textRectsPaint.setColor(Color.argb(SELECTION_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
            final RectF viewRect = new RectF();
            for (RectF rect : selectedTextRects) {
                // viewRect is reused for every rect and filled with the converted one that is
                // drawn.
                canvas.drawRect(TransformationUtils.convertPdfRectToViewRect(rect, viewRect, pdfToViewMatrix), textRectsPaint);
            }
        } else {
            screenRectPaint.setColor(color);
            // A sorted copy is drawn, so the stored start and finger corners keep their roles.
            final RectF sortedScreenRect = new RectF(screenSelectionRect);
            sortedScreenRect.sort();
            canvas.drawRect(sortedScreenRect, screenRectPaint);
        }
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix pageToViewTransformationMatrix) {
        pdfToViewMatrix.set(pageToViewTransformationMatrix);
    }

    /** The alpha of the shown selection, so the text stays readable. */
    private static final int SELECTION_ALPHA = 100;
}
