/*
 * Renders annotations into caller-supplied bitmaps as RxJava Singles, and nothing is drawn until
 * the Single is subscribed. renderAnnotation first pushes pending Java-side properties to the
 * attached native annotation and then draws that native annotation. renderAppearanceStream instead
 * draws a stream produced by an AppearanceStreamGenerator and does not touch the native
 * annotation. Both erase the bitmap to transparent first. Both translate the public render
 * configuration through renderConfigurationToNativeRenderConfiguration.
 */
package com.pspdfkit.internal.annotations;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.document.DataProviderShim;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationRenderer;
import com.pspdfkit.internal.jni.NativeAnnotationRenderingConfig;
import com.pspdfkit.internal.jni.NativeFormRenderingConfig;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringTraceNames;

import io.reactivex.rxjava3.core.Single;

import java.util.EnumSet;

public class AnnotationRenderer {
    /**
     * Renders an annotation to the bitmap. The bitmap is erased before drawing.
     */
    public static Single<Bitmap> renderAnnotation(final InternalPdfDocument document, final Annotation annotation, final Bitmap bitmap, final AnnotationRenderConfiguration configuration) {
        // The map runs only on subscription, on the document's metadata scheduler set below. It
        // emits the same bitmap instance it was given, now drawn over.
        return Single.just(bitmap)
                .map(acquiredBitmap -> {
                    // Make the bitmap transparent.
                    acquiredBitmap.setHasAlpha(true);
                    // Erasing to transparent keeps earlier content from showing through, and
                    // setHasAlpha above makes the cleared pixels keep their transparency.
                    acquiredBitmap.eraseColor(Color.TRANSPARENT);

                    // Only annotations bound to a native annotation can be drawn, and a detached
                    // one fails the Single with IllegalStateException.
                    NativeAnnotation nativeAnnotation = annotation.getInternal().getNativeAnnotation();
                    if (nativeAnnotation == null) {
                        throw new IllegalStateException("Can't render annotations that aren't attached to a document page!");
                    }

                    // The trace is named after the annotation type and is started before the
                    // property sync, so the measured time covers both the sync and the draw.
                    final PerformanceMonitoringDispatcher.TraceDispatcher traceDispatcher =
                            Modules.getPerformanceMonitoring().trace(PerformanceMonitoringTraceNames.annotationRendering(annotation.getType()));
                    traceDispatcher.start();

                    // Synchronize all current properties to the native annotation before rendering.
                    annotation.getInternal().synchronizeToNativeObjectIfAttached();
                    // The draw fills the whole bitmap from origin (0, 0) to its width and height.
                    // bitmap and acquiredBitmap are the same object here.
                    NativeAnnotationRenderer.drawAnnotation(
                            nativeAnnotation,
                            acquiredBitmap,
                            0,
                            0,
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            renderConfigurationToNativeRenderConfiguration(configuration)
                    );

                    traceDispatcher.stop();
                    return acquiredBitmap;
                })
                .subscribeOn(document.getMetadataScheduler(5));
    }

    /**
     * No subscribeOn is applied, so this work runs on whichever thread subscribes.
     */
    public static Single<Bitmap> renderAppearanceStream(
            AppearanceStreamGenerator drawing,
            Annotation annotation,
            Bitmap bitmap,
            AnnotationRenderConfiguration configuration) {

        return Single.just(bitmap)
                .map(acquiredBitmap -> {
                    // Make the bitmap transparent.
                    acquiredBitmap.setHasAlpha(true);
                    acquiredBitmap.eraseColor(Color.TRANSPARENT);

                    // If the generator doesn't handle this annotation, return the erased bitmap.
                    if (!drawing.shouldUseGeneratorForAnnotation(annotation)) {
                        // When the generator declines this annotation, the already erased, fully
                        // transparent bitmap is emitted.
                        return acquiredBitmap;
                    }

                    // The stream is requested with an empty option set, and a null provider fails
                    // the Single.
                    final DataProvider data =
                            drawing.getDataProviderForAnnotation(annotation, EnumSet.noneOf(AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class));
                    if (data == null) {
                        throw new IllegalStateException("Can't generate data provider for AP stream");
                    }

                    // Render the AP stream without any synchronization to the annotation layer from Java.
                    NativeAnnotationRenderer.drawRawAPStream(
                            new DataProviderShim(data),
                            0,
                            annotation.getBoundingBox(),
                            acquiredBitmap,
                            0,
                            0,
                            acquiredBitmap.getWidth(),
                            acquiredBitmap.getHeight(),
                            renderConfigurationToNativeRenderConfiguration(configuration)
                    );

                    // The stream has been drawn into the annotation's bounding box across the full
                    // bitmap.
                    return acquiredBitmap;
                });
    }

    private static NativeAnnotationRenderingConfig renderConfigurationToNativeRenderConfiguration(final AnnotationRenderConfiguration configuration) {
        final NativeFormRenderingConfig formRenderingConfig = new NativeFormRenderingConfig(
                configuration.formHighlightColor,
                configuration.formRequiredFieldBorderColor,
                configuration.signHereOverlayBackgroundColor,
                configuration.formItemHighlightColor,
                configuration.showSignHereOverlay);

        // Only the grayscale, invert and redaction flags come from the configuration. The three
        // literal flags in between are fixed for every render.
        return new NativeAnnotationRenderingConfig(
                formRenderingConfig,
                configuration.toGrayscale,
                configuration.invertColors,
                false,
                true,
                false,
                configuration.drawRedactAsRedacted);
    }
}
