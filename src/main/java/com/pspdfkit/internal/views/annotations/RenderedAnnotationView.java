/*
 * refresh renders asynchronously whenever the annotation is set or the view is resized. It cancels
 * any render in flight, allocates a bitmap of the view's size and takes the result on the main
 * thread. When the bitmap arrives it is stored, the view redrawn and the waiting ready callbacks
 * run once; a failed render still marks the view ready. onDraw stretches the latest bitmap over
 * the view. recycle cancels the render and drops annotation, bitmap and callbacks so the view can
 * be bound again.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.annotations.AnnotationRenderer;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an annotation as the engine draws it: its appearance is rendered into a bitmap of the
 * view's size, off the main thread, and drawn when ready. It is rendered anew when the view is
 * resized (zoom) or the annotation changes.
 */
public class RenderedAnnotationView extends FrameLayout implements AnnotationView<Annotation>, Recyclable {
    private static final String LOG_TAG = "PSPDFKit.AnnotationView";

    @NonNull protected final PdfConfiguration configuration;
    @NonNull protected final PdfDocument document;
    /**
     * Bitmap filtering smooths the image when it is stretched to a size it wasn't rendered at.
     * Subclasses may change this paint's transfer mode, as the markup view does.
     */
    @NonNull protected final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    @Nullable private Annotation annotation;
    /**
     * The last finished render. It is kept while a new one runs, so the old image shows until the
     * new one replaces it.
     */
    @Nullable private Bitmap renderedBitmap;
    /**
     * The render in flight. It is disposed before each new one, so an older result can't arrive
     * after a newer request.
     */
    @Nullable private Disposable renderDisposable;
    /**
     * Set once a render finishes or fails; cleared when a new render starts or the view is
     * recycled.
     */
    private boolean readyForDisplay;
    /**
     * Callbacks waiting for the current render. Each runs once and is then removed.
     */
    @NonNull private final List<OnReadyForDisplayCallback> readyForDisplayCallbacks = new ArrayList<>();
    /**
     * Reused by onDraw so no Rect is allocated per frame.
     */
    @NonNull private final Rect drawRect = new Rect();

    public RenderedAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
        super(context);
        this.configuration = configuration;
        this.document = document;
        // Without this the FrameLayout would skip onDraw and the bitmap would never show.
        setWillNotDraw(false);
    }

    @Override
    public void setAnnotation(@NonNull Annotation annotation) {
        this.annotation = annotation;
        // The view is placed first. refresh renders at the current size, and a later size change
        // renders again through onSizeChanged.
        refreshBoundingBox();
        refresh();
    }

    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    /** A bitmap can't follow the changes of its annotation while it is edited. */
    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void refresh() {
        // The previous render is cancelled first, so only the newest request reaches
        // onRenderedBitmapReady.
        renderDisposable = RxJavaUtils.safelyDispose(renderDisposable);
        // Readiness is reset here, so callbacks added from now on wait for this render.
        readyForDisplay = false;
        final Annotation annotation = this.annotation;
        // The bitmap takes the view's size, known after layout; onSizeChanged renders then.
        if (annotation == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // ARGB_8888 keeps the transparency around the annotation. A 300 by 200 view takes 300 *
        // 200 * 4 = 240000 bytes, which getApproximateMemoryUsage reports once the render is
        // shown.
        final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Grayscale and colour inversion follow the viewer's configuration so the annotation
        // matches the page beneath it.
        final AnnotationRenderConfiguration renderConfiguration = new AnnotationRenderConfiguration.Builder()
            .toGrayscale(configuration.isToGrayscale())
            .invertColors(configuration.isInvertColors())
            .build();
        final AppearanceStreamGenerator generator = annotation.getAppearanceStreamGenerator();
        // With an appearance stream generator, the annotation is drawn from the generated stream,
        // subscribed on the document's metadata scheduler. Otherwise renderAnnotation draws it, on
        // whatever scheduler it brings.
        final Single<Bitmap> rendering = generator != null
            ? AnnotationRenderer.renderAppearanceStream(generator, annotation, bitmap, renderConfiguration)
                .subscribeOn(((InternalPdfDocument) document).getMetadataScheduler(5))
            : AnnotationRenderer.renderAnnotation(((InternalPdfDocument) document), annotation, bitmap, renderConfiguration);
        // Results arrive on the main thread, where the bitmap field and the view may be touched.
        renderDisposable = rendering
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onRenderedBitmapReady, throwable -> {
                // A view that can't be drawn shows nothing, but must not hold the page back.
                PdfLog.e(LOG_TAG, throwable, "Could not render the annotation.");
                setReadyForDisplay();
            });
    }

    /** The annotation was drawn into the bitmap. */
    protected void onRenderedBitmapReady(@NonNull Bitmap bitmap) {
        renderedBitmap = bitmap;
        invalidate();
        setReadyForDisplay();
    }

    private void setReadyForDisplay() {
        readyForDisplay = true;
        // The list is copied and cleared before the calls. A callback that adds another callback
        // then gets it called at once, since readyForDisplay is already true, instead of changing
        // the list being walked.
        final List<OnReadyForDisplayCallback> callbacks = new ArrayList<>(readyForDisplayCallbacks);
        readyForDisplayCallbacks.clear();
        for (OnReadyForDisplayCallback callback : callbacks) {
            callback.onReadyForDisplay(this);
        }
    }

    @Override
    public void addOnReadyForDisplayCallback(@NonNull OnReadyForDisplayCallback callback) {
        // A view that is already ready answers at once; otherwise the callback waits for the
        // current render to finish or fail.
        if (readyForDisplay) {
            callback.onReadyForDisplay(this);
        } else {
            readyForDisplayCallbacks.add(callback);
        }
    }

    @Override
    public int getApproximateMemoryUsage() {
        // Zero until a render finishes; after that, the bitmap's allocated bytes.
        return renderedBitmap == null ? 0 : renderedBitmap.getAllocationByteCount();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size needs a bitmap of that size, so each resize, as on zoom, renders again;
        // refresh skips a width or height of 0.
        refresh();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (renderedBitmap != null) {
            // The bitmap is stretched to the current size, so between a resize and the next render
            // the old image is scaled rather than missing.
            drawRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(renderedBitmap, null, drawRect, bitmapPaint);
        }
    }

    @Override
    public void recycle() {
        // Cancelling first keeps a late result from setting a bitmap on a recycled view.
        renderDisposable = RxJavaUtils.safelyDispose(renderDisposable);
        annotation = null;
        renderedBitmap = null;
        readyForDisplay = false;
        // Waiting callbacks are dropped without being called.
        readyForDisplayCallbacks.clear();
    }
}
