/*
 * Renders a list of shapes into an offscreen bitmap on a background scheduler and publishes the
 * bitmap and the rect it covers on the Android main thread. renderDelayed returns a lazy
 * Completable. Each subscription cancels the pending render, starts render, which shrinks the
 * bitmap by a sample size when the rect exceeds the allowed image size, and completes once
 * onRenderSuccess has stored bitmap, renderedRect and isAvailableForDraw. The worker and recycle
 * share the bitmap field under a lock on this object.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class ShapeRenderer implements Recyclable {
    private final Paint fillPaint;
    /**
     * The last rendered bitmap; the next render reuses it when the size matches.
     */
    private Bitmap bitmap;
    private final Canvas bitmapCanvas;
    private final Paint paint;
    private final PriorityScheduler renderScheduler;
    private Disposable renderDisposable = null;
    /**
     * Cleared when a render starts or is cancelled, and set only when a result is published.
     */
    private boolean isAvailableForDraw = false;
    private Rect renderedRect = new Rect();
    private final Matrix renderMatrix = new Matrix();

    /**
     * The paints are copied, so later changes to the caller's paints do not reach rendering;
     * fillPaint may be null.
     */
    public ShapeRenderer(Paint paint, Paint fillPaint) {
        this.bitmap = null;
        Canvas canvas = new Canvas();
        this.bitmapCanvas = canvas;
        this.paint = new Paint(paint);
        if (fillPaint != null) {
            this.fillPaint = new Paint(fillPaint);
        } else {
            this.fillPaint = null;
        }
        this.renderScheduler = Modules.getThreading().getNewPriorityScheduler("pspdfkit-shape-render", 1);
    }

    /**
     * For each axis, divides the rect size by its clamped size and rounds up, then passes the
     * larger ratio to MathUtils.ceilToPowerOf2. For example, a width 2.5 times its clamped value
     * and an unclamped height give max(3, 1) = 3.
     */
    private int getRequiredSampleSize(Rect rect) {
        int clampImageWidthToMaximum = DrawingUtils.clampImageWidthToMaximum(rect.width(), -1, null);
        int clampImageHeightToMaximum = DrawingUtils.clampImageHeightToMaximum(rect.height(), -1, null);
        return MathUtils.ceilToPowerOf2((int) Math.max(Math.ceil((float) rect.width() / clampImageWidthToMaximum), Math.ceil((float) rect.height() / clampImageHeightToMaximum)));
    }

    private Single<Bitmap> render(final Rect rect, List<? extends Shape> shapes, final Matrix pdfToViewTransformation, final float zoomScale, long delayMS) {
        // The list is copied, so the caller's list can change while the render runs.
        final List<? extends Shape> shapesToRender = new ArrayList<>(shapes);
        // Only the rect is recorded here. Single.never() never emits, so the returned Completable
        // does not complete and the old bitmap stays.
        if (shapes.size() == 0 || rect.isEmpty()) {
            this.renderedRect = new Rect(rect);
            return Single.never();
        }
        isAvailableForDraw = false;
        final Rect renderRect = new Rect(rect);
        this.renderMatrix.set(pdfToViewTransformation);
        return Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                int requiredSampleSize = ShapeRenderer.this.getRequiredSampleSize(renderRect);
                int width = renderRect.width() / requiredSampleSize;
                int height = renderRect.height() / requiredSampleSize;
                Bitmap bitmap = null;
                synchronized (ShapeRenderer.this) {
                    bitmap = ShapeRenderer.this.bitmap;
                }
                // A size change recycles the old bitmap while it may still be the published one,
                // which is why isAvailableForDraw also checks isRecycled.
                if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    ShapeRenderer.this.bitmapCanvas.setBitmap(createBitmap);
                    ShapeRenderer.this.bitmapCanvas.setMatrix(null);
                    bitmap = createBitmap;
                } else {
                    ShapeRenderer.this.bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    ShapeRenderer.this.bitmapCanvas.setMatrix(null);
                }
                ShapeRenderer.this.bitmapCanvas.save();
                // Scaling first and then translating maps the rect's top-left to the bitmap
                // origin; with left 100 and sample size 2, x = 100 lands at 0 and x = 300 lands at
                // 100.
                if (requiredSampleSize != 1) {
                    ShapeRenderer.this.bitmapCanvas.scale(1.0f / requiredSampleSize, 1.0f / requiredSampleSize);
                }
                ShapeRenderer.this.bitmapCanvas.translate(-renderRect.left, -renderRect.top);
                for (Shape shape : shapesToRender) {
                    // Shapes still being drawn are skipped; each of the others gets the current
                    // zoom and transformation before it is drawn.
                    if (shape.getDrawingProgress() != Shape.DrawingProgress.IN_PROGRESS) {
                        shape.setCurrentPageScaleAndMatrix(zoomScale, pdfToViewTransformation);
                        shape.draw(ShapeRenderer.this.bitmapCanvas, ShapeRenderer.this.paint, ShapeRenderer.this.fillPaint);
                    }
                }
                ShapeRenderer.this.bitmapCanvas.restore();
                return bitmap;
            }
        }).subscribeOn(this.renderScheduler.priority(5)).delay(delayMS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShapeRenderer.this.onRenderSuccess(shapesToRender, renderRect, (Bitmap) obj);
            }
        }).doFinally(new Action() {
            @Override
            public final void run() {
                // Runs on success, error or dispose, so finished shapes that never reached RENDERED
                // go back to DONE and are picked up by the next render.
                ShapeRenderer.resetUnrenderedShapes(shapesToRender);
            }
        });
    }

    /**
     * Runs on the main thread: shapes that finished drawing become RENDERED, and then the bitmap
     * and rect are published together.
     */
    private void onRenderSuccess(final List newShapes, Rect renderRect, Bitmap bitmap) {
        Iterator<? extends Shape> it = newShapes.iterator();
        while (it.hasNext()) {
            final Shape newShape = it.next();
            if (newShape.getDrawingProgress() == Shape.DrawingProgress.DONE) {
                newShape.setDrawingProgress(Shape.DrawingProgress.RENDERED);
            }
        }
        this.bitmap = bitmap;
        this.renderedRect = renderRect;
        this.isAvailableForDraw = true;
    }

    private static void resetUnrenderedShapes(List list) {
        Iterator<? extends Shape> it = list.iterator();
        while (it.hasNext()) {
            Shape shape = it.next();
            if (shape.getDrawingProgress() != Shape.DrawingProgress.RENDERED && shape.getDrawingProgress() != Shape.DrawingProgress.IN_PROGRESS) {
                shape.setDrawingProgress(Shape.DrawingProgress.DONE);
            }
        }
    }

    /**
     * Disposes the pending render so its result is not published.
     */
    public void cancelRendering() {
        this.isAvailableForDraw = false;
        this.renderDisposable = RxJavaUtils.safelyDispose(this.renderDisposable);
    }

    @Override
    protected void finalize() throws Throwable {
        this.renderScheduler.shutdown();
        super.finalize();
    }

    /**
     * The bitmap may be recycled or outdated; isAvailableForDraw tells whether it can be drawn.
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Rect getRenderedRect() {
        return this.renderedRect;
    }

    public boolean isAvailableForDraw() {
        Bitmap bitmap;
        return this.isAvailableForDraw && (bitmap = this.bitmap) != null && !bitmap.isRecycled();
    }

    @Override
    public void recycle() {
        // The pending render is cancelled before the bitmap is freed, and the lock matches the
        // worker's read of the field.
        cancelRendering();
        synchronized (this) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
                this.bitmap = null;
            }
        }
    }

    /**
     * Nothing renders until subscription. The Completable completes only after a successful
     * render, so an empty shape list or rect never completes it.
     */
    public Completable renderDelayed(final Rect rect, final List<? extends Shape> shapes, final Matrix pdfToViewTransformation, final float zoomScale, final long delayMS) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public final void subscribe(CompletableEmitter completableEmitter) {
                ShapeRenderer.this.startDelayedRender(rect, shapes, pdfToViewTransformation, zoomScale, delayMS, completableEmitter);
            }
        });
    }

    private void startDelayedRender(Rect rect, List shapes, Matrix pdfToViewTransformation, float zoomScale, long delayMS, final CompletableEmitter completableEmitter) {
        // Each new render cancels the previous one, so at most one render per renderer is pending.
        cancelRendering();
        this.renderDisposable = (Disposable) render(rect, shapes, pdfToViewTransformation, zoomScale, delayMS).subscribeWith(new SimpleSingleObserver<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                ShapeRenderer.this.renderDisposable = null;
                // Completion is skipped if either the observer or the caller's emitter was
                // disposed in the meantime.
                if (isDisposed() || completableEmitter.isDisposed()) {
                    return;
                }
                completableEmitter.onComplete();
            }
        });
    }
}
