/*
 * Extends ink drawing so that a finished stroke can be replaced by a recognized shape. When ink is
 * finalized, annotations are saved or another annotation is created, the points of every line of
 * the ink are joined and passed to the shape detector on an I/O scheduler, and the result is held
 * back by a short delay. A result that passes the confidence threshold and is neither a curve nor
 * a no-template match becomes a shape annotation. The shape takes the ink's colors, alpha and
 * border width, and replaces the ink on the main thread. Only the detection started for
 * lastInkAnnotation is kept in a field, so a new touch-down or a rerun can cancel it while it is
 * still pending.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.ShapeAnnotation;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetectorResult;
import com.pspdfkit.internal.annotations.shapedetector.ShapeTemplateIdentifier;
import com.pspdfkit.internal.annotations.shapedetector.ShapeTransformer;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MagicInkAnnotationModeHandler extends InkAnnotationModeHandler {

    /**
     * Milliseconds the detector result is held before the replacement goes ahead; disposing within
     * this window drops the replacement.
     */
    private static final int SHAPE_DETECTION_DELAY_MS = 300;
    /**
     * Minimum match confidence for a replacement: a result of 74.9 is rejected, while 75 or more
     * goes on to the template check.
     */
    private final float REPLACEMENT_THRESHOLD = 75f;

    /**
     * Will be notified as soon as there is any user action (new tap, new pan, new annotation) on
     * the page. Therefore, it can be canceled only before SHAPE_DETECTION_DELAY_MS has passed.
     */
    private Disposable lastInkShapeDetectionDisposable;

    public MagicInkAnnotationModeHandler( AnnotationCreationSpecialModeHandler annotationCreationDelegate,
            AnnotationToolVariant annotationToolVariant) {
        super(annotationCreationDelegate, annotationToolVariant);
    }

    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.MAGIC_INK;
    }

    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.MAGIC_INK_ANNOTATIONS;
    }

    @Override
    protected void onTouchDown(final float x, final float y) {
        // Cancelling before the base handler starts the new stroke keeps a pending detection from
        // swapping out the previous ink while the user draws.
        cancelLastInkShapeDetection();
        super.onTouchDown(x, y);
    }

    @Override
    public void onAnnotationCreated( Annotation createdAnnotation) {
        super.onAnnotationCreated(createdAnnotation);

        // We're notified by listeners above that there is a new action on the page, hence the previous
        // ink annotation has been finalized (which can be also nullified by a listener above,
        // hence a double invoking).
        performLastInkShapeDetection();
    }

    @Override
    protected void onInkAnnotationFinalized( InkAnnotation annotation) {
        super.onInkAnnotationFinalized(annotation);

        // Runs detection on the just-finalized ink directly; the returned disposable is not stored
        // in lastInkShapeDetectionDisposable.
        performShapeDetection(annotation);
    }

    @Override
    protected void saveAnnotations() {
        super.saveAnnotations();

        // After the base save, the last ink annotation, if any, is checked again, and this
        // replaces any detection still pending.
        performLastInkShapeDetection();
    }

    private void performLastInkShapeDetection() {
        // Cancel any pending detection before starting a new one for the last ink annotation.
        cancelLastInkShapeDetection();

        // With no last ink annotation, nothing new is started and the field keeps the value left
        // by the cancel.
        if (lastInkAnnotation != null) {
            lastInkShapeDetectionDisposable = performShapeDetection(lastInkAnnotation);
        }
    }

    /** @noinspection unchecked*/
    private Disposable performShapeDetection( final InkAnnotation annotation) {
        final List<List<PointF>> lines = annotation.getLines();
        // Only the first line is tested for at least two points; an ink with no lines or a shorter
        // first line gets null, so callers may store null.
        if (lines.isEmpty() || lines.get(0).size() < 2) {
            return null;
        }

        final Disposable shapeDetectionDisposable =
                Single.fromCallable(
                                () -> {
                                    // All lines are flattened into one point list, so a stroke
                                    // drawn as several lines is matched as a single shape.
                                    final List<PointF> totalInkAnnotationPoints = new ArrayList<>();
                                    for (final List<PointF> line : lines) {
                                        totalInkAnnotationPoints.addAll(line);
                                    }
                                    return Modules.getShapeDetector().detectShape(totalInkAnnotationPoints);
                                })
                        .delay(SHAPE_DETECTION_DELAY_MS, TimeUnit.MILLISECONDS)
                        // Execute this computation blocking in another thread to avoid UI blocking.
                        .subscribeOn(Modules.getThreading().getIoScheduler(5)).flatMapMaybe(shapeDetectorResult -> {
                            // Low confidence, a curve or no template each end the chain empty, so
                            // the ink stays untouched.
                            if (shapeDetectorResult.getMatchConfidence() < REPLACEMENT_THRESHOLD
                                    || shapeDetectorResult.getTemplateIdentifier() == ShapeTemplateIdentifier.CURVE
                                    || shapeDetectorResult.getTemplateIdentifier() == ShapeTemplateIdentifier.NO_TEMPLATE) {
                                return Maybe.empty();
                            }
                            // The most likely shape has been detected – transform an ink annotation accordingly.
                            final ShapeAnnotation shapeAnnotation =
                                    ShapeTransformer.transformInkAnnotation(
                                            annotation, shapeDetectorResult.getTemplateIdentifier());
                            // A null transform, or a configuration that forbids editing the new
                            // shape, also leaves the ink in place.
                            if (shapeAnnotation != null
                                    && Modules.getFeatures().canEditAnnotation(handler.getConfiguration(), shapeAnnotation)) {
                                return Maybe.just(shapeAnnotation);
                            }
                            return Maybe.empty();
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(shapeAnnotation -> {
                            // Runs on the main thread; style is copied before the shape is added,
                            // so it appears with the ink's look.
                            applyPropertiesToAnnotation(annotation, shapeAnnotation);
                            final AnnotationProviderImpl annotationProvider = document.getAnnotationProvider();
                            annotationProvider.createCompoundEditForAction(() -> {
                                // The ink is removed and the shape added inside one compound-edit
                                // action, and then the fragment is told that the shape changed.
                                annotationProvider.removeAnnotationFromPage(annotation);
                                annotationProvider.addAnnotationToPage(shapeAnnotation);
                                handler.getFragment().notifyAnnotationHasChanged(shapeAnnotation);
                            });
                        }, throwable -> PdfLog.e("PSPDFKit.ShapeAnnotations", throwable,
                                                  "Could not perform magic ink transformation"));

        return shapeDetectionDisposable;
    }

    /**
     * Properties other than the four copied here keep whatever values ShapeTransformer gave the
     * shape.
     */
    private void applyPropertiesToAnnotation( final InkAnnotation inkAnnotation, final ShapeAnnotation newAnnotation) {
        // We copy just fill color, alpha, border width and border color.
        newAnnotation.setFillColor(inkAnnotation.getFillColor());
        newAnnotation.setAlpha(inkAnnotation.getAlpha());
        newAnnotation.setBorderWidth(inkAnnotation.getBorderWidth());
        newAnnotation.setBorderColor(inkAnnotation.getBorderColor());
    }

    /** Cancels previous shape detection task if it was not launched yet. */
    private void cancelLastInkShapeDetection() {
        // The value returned by RxJavaUtils.safelyDispose is written back, so the next cancel
        // works on that value rather than on the disposed task.
        lastInkShapeDetectionDisposable = RxJavaUtils.safelyDispose(lastInkShapeDetectionDisposable);
    }
}
