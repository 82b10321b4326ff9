/*
 * Lets the user place a sound annotation by tapping a page. A down event stores its raw screen
 * point, and an up event that stays within the touch slop converts the tap to PDF coordinates,
 * grows it into a fixed-size rectangle centered there, and adds the annotation. onEnterMode
 * captures the page layout, document and page index that the tap code reads later, and
 * onEnterMode, onExitMode and onRecycleMode each pass this handler to the creation handler. Once
 * the annotation is added, the callback enters audio recording mode for it.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class SoundAnnotationCreationModeHandler implements AnnotationPageModeHandler {

    /**
     * Size in PDF units, applied after the view-to-PDF conversion so the annotation keeps the same
     * size on the page at any zoom.
     */
    private static final float SOUND_ANNOTATION_PDF_WIDTH  = 20f;
    private static final float SOUND_ANNOTATION_PDF_HEIGHT = 15f;

    private final AnnotationCreationSpecialModeHandler handler;
    private final Context                              context;

    private final AnnotationToolVariant toolVariant;

    /**
     * Raw screen position of the last ACTION_DOWN; it is null until a down arrives and is reset
     * after a tap creates an annotation.
     */
    private Point lastDownEvent;

    private PageLayout   pageLayout;
    PdfDocument document;

    private int pageIndex;

    public SoundAnnotationCreationModeHandler(AnnotationCreationSpecialModeHandler handler, AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.context = handler.getContext();
        this.toolVariant = toolVariant;
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onExitMode() {
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public void onEnterMode(SpecialModeView specialModeView) {
        // onEnterMode must run before any tap, because onTouchEvent and createSoundAnnotation read
        // pageLayout and pageIndex.
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();

        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onPageViewUpdated(Matrix transformationMatrix) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle creating a sound annotation by simply tapping the screen.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Both ends of the slop check use raw coordinates, matching the point stored on
                // ACTION_DOWN; a drag past the slop breaks out and returns false without creating
                // anything.
                if (lastDownEvent != null && !ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) event.getRawX(), (int) event.getRawY())) {
                    // Uses view-relative getX/getY rather than the raw values, because the
                    // PDF-to-view transformation maps page view coordinates.
                    RectF rect = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
                    // For example, a tap that maps to PDF point (100, 200) gives an empty rect
                    // there, and the inset below widens it to x 90 to 110 and y 192.5 to 207.5.
                    TransformationUtils.convertViewRectToPdfRect(rect, pageLayout.getPdfToViewTransformation(null));
                    // The rect is empty and sits at the tapped point.
                    // To center the annotation at the point we need to inset it by half the width/height.
                    rect.inset(-SOUND_ANNOTATION_PDF_WIDTH / 2f, -SOUND_ANNOTATION_PDF_HEIGHT / 2f);
                    // Create and display the annotation.
                    createSoundAnnotation(rect);
                    // Clearing the point means a later up event with no new down is ignored.
                    lastDownEvent = null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Returning true consumes the gesture so the matching up event reaches this
                // handler.
                lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }

    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SOUND_ANNOTATIONS;
    }

    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SOUND;
    }

    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    /**
     * Creates a {@link com.pspdfkit.annotations.SoundAnnotation} at the given position and starts audio recording for it.
     *
     * @param rect the position at which the Sound {@link com.pspdfkit.annotations.SoundAnnotation} should be created.
     */
    private void createSoundAnnotation(RectF rect) {
        final SoundAnnotation soundAnnotation = new SoundAnnotation(pageIndex, rect);
        handler.applyAnnotationDefaults(soundAnnotation);
        // Recording is started from the callback passed to addAnnotationToPage, for this same
        // annotation instance.
        handler.getFragment().addAnnotationToPage(soundAnnotation, true, () -> handler.getAudioModeManager().enterAudioRecordingMode(soundAnnotation));
    }

}
