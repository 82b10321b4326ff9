/*
 * Shows a downscaled image of the whole page, stretched over the page view, until sharper content
 * covers it. `render()` works out a bitmap size under a pixel cap and keeps the current image as a
 * placeholder. On a background scheduler it then reuses a matching cached image or renders the
 * page. `onNext` swaps the new bitmap in under the object lock, caches it, frees the placeholder
 * and posts a redraw. `draw` shows anything only after `onPageReadyForDisplay()`, and `recycle()`
 * cancels work and releases both bitmaps.
 */
package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subscribers.DisposableSubscriber
import java.util.concurrent.Callable

class LowResSubview(
    pageView: PageView,
    configuration: PdfConfiguration
) : PageView.Subview(pageView) {

    /**
     * Filled in when no bitmap can be drawn; it is passed through the same grayscale and invert
     * settings so the fill matches the page's look.
     */
    private val backgroundColor: Int
    /**
     * Upper bound on the low-res bitmap's width times height; a fixed value in the configuration
     * overrides the device-derived one.
     */
    private val maximumRenderPixelCount: Int
    private val lowResBitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var lowResBitmap: ManagedBitmap? = null
    /**
     * Previous image kept visible while a new render runs; it and lowResBitmap are only swapped
     * under the object lock.
     */
    private var bitmapToBeReplaced: ManagedBitmap? = null
    private var lowResRenderDisposable: Disposable? = null
    /**
     * Makes `onSubviewRendered` fire once per binding; `recycle()` resets it.
     */
    private var isInitialImageRendered = false
    private var isPageReadyForDisplay = false
    /**
     * Reused destination rect so each frame avoids an allocation.
     */
    private val reusedPageSize: Rect = Rect()

    init {
        backgroundColor = DrawingUtils.transformColor(configuration.backgroundColor, configuration.isToGrayscale, configuration.isInvertColors)
        maximumRenderPixelCount = configuration.fixedLowResRenderPixelCount ?: DeviceUtils
            .getOptimalLowResRenderPixelCount(pageView.context.applicationContext)
    }

    /**
     * A null cache lookup makes this Maybe complete empty, which sends `render()` down its
     * `switchIfEmpty` full-render path.
     */
    private fun getBitmapFromLowResCache(renderOptions: InternalPageRenderConfig): Maybe<Bitmap> {
        return Maybe.fromCallable { Modules.getBitmapCache().lowResBitmapCache.getBitmap(renderOptions) }
    }

    private fun getFullPageRenderOptions(
        state: PageLayout.State, bitmapSize: InternalSize, isPageVisible: Boolean
    ): Callable<InternalPageRenderConfig> {
        // Runs inside the subscribed chain, so the pool lookup and option building happen on the
        // background scheduler, not the caller's thread.
        return Callable {
            val reuseBitmap = Modules.getBitmapPool().getBitmap(bitmapSize.width, bitmapSize.height)
            InternalPageRenderConfig.fromUserConfiguration(
                state.document,
                state.pageIndex,
                Size(bitmapSize.width, bitmapSize.height),
                state.pageRenderConfiguration
            ).copy(
                reuseBitmap = reuseBitmap,
                // Rendering priority depends on whether the page is currently visible on screen.
                renderingPriority = if (isPageVisible) 15 else 5,
                excludedAnnotations = state.getRendererExcludedAnnotations(),
                excludedAnnotationTypes = state.getRendererExcludedAnnotationTypes()!!,
                isRedactionPreviewEnabled = state.isRedactionPreviewEnabled,
                renderTextContents = !state.dontRenderText
            )
        }
    }

    private fun isRendering(): Boolean {
        return lowResRenderDisposable != null
    }

    override fun draw(canvas: Canvas): Boolean {
        checkNotNull(state) {
            "Trying to draw the LowResSubview while the State is not initialized, meaning that the view was " +
                "never bound to the page, or already recycled."
        }
        val renderedBitmap: Bitmap?
        // The bitmap is drawn under the lock too: onNext() recycles the placeholder on a background thread.
        synchronized(this@LowResSubview) {
            // Until the page is ready, only the background colour is painted, even if a bitmap
            // exists.
            if (!isPageReadyForDisplay) {
                renderedBitmap = null
            } else if (bitmapToBeReplaced != null) {
                renderedBitmap = bitmapToBeReplaced!!.bitmap
            } else {
                renderedBitmap = if (lowResBitmap != null && lowResBitmap!!.bitmap.height > 0) {
                    lowResBitmap!!.bitmap
                } else {
                    null
                }
            }
            if (renderedBitmap != null) {
                // The whole view is the target whatever the bitmap's size, so the image is
                // stretched to the view's width and height.
                reusedPageSize[0, 0, pageView.width] = pageView.height
                canvas.drawBitmap(renderedBitmap, null, reusedPageSize, lowResBitmapPaint)
                return true
            }
        }
        canvas.drawColor(backgroundColor)
        return false
    }

    /**
     * Emits up to two results: first the cached image copied, scaled, into the pooled bitmap, then
     * a fresh render when the cached size differs from the requested one. For example, a cached
     * 400x600 image with 500x750 requested is shown stretched, then replaced by the real render.
     */
    private fun renderCachedBitmap(renderOptions: InternalPageRenderConfig, cachedBitmap: Bitmap): Flowable<RenderedBitmapResult> {
        return Single.fromCallable {
            val backgroundBitmap = ManagedBitmap(renderOptions.reuseBitmap, renderOptions.bitmapSize)
            synchronized(backgroundBitmap.bitmap) {
                val canvas = Canvas(backgroundBitmap.bitmap)
                canvas.drawBitmap(
                    cachedBitmap,
                    null,
                    Rect(0, 0, backgroundBitmap.bitmap.width, backgroundBitmap.bitmap.height),
                    null
                )
            }
            RenderedBitmapResult(backgroundBitmap, renderOptions)
        }
            .toFlowable()
            .concatWith(
                when {
                    // Only an exact size match skips the full render; a cached image of the same
                    // area but another shape still re-renders.
                    cachedBitmap.width != renderOptions.bitmapSize.width || cachedBitmap.height != renderOptions.bitmapSize.height -> {
                        renderFullPage(renderOptions).toFlowable()
                    }
                    else -> {
                        Flowable.empty<RenderedBitmapResult>().cast(RenderedBitmapResult::class.java)
                    }
                }
            )
    }

    /**
     * Wraps the renderer's bitmap with the options used, so `onNext` can store it under those
     * options in the cache.
     */
    private fun renderFullPage(renderOptions: InternalPageRenderConfig): Single<RenderedBitmapResult> {
        return PageRenderer.renderFullPage(renderOptions)
            .flatMap { bitmap ->
                val newLowResBitmap = ManagedBitmap(bitmap)
                Single.just(RenderedBitmapResult(newLowResBitmap, renderOptions))
            }
    }

    /**
     * @return True if we have rendered a low-resolution image of this page at least once that can now be displayed.
     */
    fun hasRendered(): Boolean {
        return lowResBitmap != null
    }

    /**
     * If we're already rendering, or a [render] call wouldn't do anything useful, call this to
     * check before posting a render() every time.
     */
    fun needsRendering(): Boolean {
        // False while a render is in flight or once an image exists, so repeated calls do not
        // restart the work.
        return !hasRendered() && !isRendering()
    }

    // The whole-page image is drawn stretched to the view, so moving or zooming needs no update.
    override fun updateView() {}

    /**
     * Invalidates so the next `draw` actually paints the bitmap it may already hold.
     */
    fun onPageReadyForDisplay() {
        isPageReadyForDisplay = true
        postInvalidateOnAnimation()
    }

    /**
     * Locked like `draw` and `onNext`, so bitmaps are not released while they are being drawn or
     * swapped.
     */
    @Synchronized
    override fun recycle() {
        super.recycle()
        isInitialImageRendered = false
        isPageReadyForDisplay = false
        // The pending render is cancelled before its target bitmaps are released.
        lowResRenderDisposable = RxJavaUtils.safelyDispose(lowResRenderDisposable)
        if (lowResBitmap != null) {
            lowResBitmap!!.recycleIfOwned()
            lowResBitmap = null
        }
        if (bitmapToBeReplaced != null) {
            bitmapToBeReplaced!!.recycleIfOwned()
            bitmapToBeReplaced = null
        }
    }

    fun render() {
        // Unbound views do nothing.
        val state = state ?: return
        // Drops any earlier render so only results for the latest request arrive.
        lowResRenderDisposable = RxJavaUtils.safelyDispose(lowResRenderDisposable)
        val size = Size(
            state.unscaledPageLayoutSize.width.toInt(),
            state.unscaledPageLayoutSize.height.toInt()
        )
        val internalSize = InternalSize(size.width, size.height)
        // Each side is scaled by the square root of cap over area. For example, a 1000x2000 layout
        // (2,000,000 pixels) with a 500,000 cap gives a factor of 0.5, about 500x1000.
        val lowResBitmapSize = LowResSubviewHelpers.calculateLowResBitmapSize(
            internalSize, maximumRenderPixelCount
        )
        // The helper returns zero when the page area or the cap is zero.
        if (lowResBitmapSize.width <= 0 || lowResBitmapSize.height <= 0) {
            PdfLog.e("PSPDFKit.PdfView", "Failed to render low-res page image: 0 size bitmap is not possible.")
            return
        }
        synchronized(this@LowResSubview) {
            // With no current image, an existing placeholder is kept, so back-to-back calls do not
            // lose what is on screen.
            if (lowResBitmap != null) {
                bitmapToBeReplaced = lowResBitmap
            }
            lowResBitmap = null
        }
        // Visible pages get the higher scheduler priority, matching the priority set in the render
        // options.
        val isPageVisible = pageView.getGlobalVisibleRect(Rect())
        val renderThreadPriority = if (isPageVisible) 15 else 5
        val renderFlowable = Single.fromCallable(getFullPageRenderOptions(state, lowResBitmapSize, isPageVisible))
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(renderThreadPriority))
            .flatMapPublisher { renderOptions ->
                getBitmapFromLowResCache(renderOptions)
                    .flatMapPublisher { cachedBitmap ->
                        renderCachedBitmap(renderOptions, cachedBitmap)
                    }
                    .switchIfEmpty(renderFullPage(renderOptions).toFlowable())
            }
        // There is no `observeOn`, so callbacks run off the UI thread; hence the lock, and redraws
        // are posted rather than made directly.
        lowResRenderDisposable = renderFlowable
            .subscribeWith(object : DisposableSubscriber<RenderedBitmapResult>() {
                override fun onNext(renderingResult: RenderedBitmapResult) {
                    synchronized(this@LowResSubview) {
                        lowResBitmap = renderingResult.bitmap
                        // Keyed by the render options, so a later `render()` with equal options
                        // can take the cached-bitmap path.
                        Modules.getBitmapCache().lowResBitmapCache.putBitmap(renderingResult.renderOptions, renderingResult.bitmap)
                        // The placeholder is released only once its replacement is assigned, so
                        // `draw` never sees neither.
                        bitmapToBeReplaced?.recycleIfOwned()
                        bitmapToBeReplaced = null
                        if (!isInitialImageRendered) {
                            isInitialImageRendered = true
                            // On the first image, the page view is told the low-res pass finished,
                            // after the invalidate in the same posted frame callback.
                            postInvalidateOnAnimation(Runnable {
                                pageView.onSubviewRendered(PageView.RenderType.LowRes)
                            })
                        } else {
                            postInvalidateOnAnimation()
                        }
                    }
                }

                // Failures are only logged; whatever image or placeholder is present stays on
                // screen.
                override fun onError(throwable: Throwable) {
                    PdfLog.e("PSPDFKit.PdfView", "Failed to render low-res page image: " + throwable.message)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Posts a message to the UI thread to invalidate the [PageView], and then runs an optional
     * [Runnable].
     */
    private fun postInvalidateOnAnimation(afterRunnable: Runnable? = null) {
        // Runs on the UI thread at the next animation frame, invalidating first and then the
        // optional action.
        pageView.postOnAnimation {
            pageView.invalidate()
            afterRunnable?.run()
        }
    }

    /**
     * Pairs the bitmap with the options that produced it; the options serve as its cache key.
     */
    class RenderedBitmapResult(val bitmap: ManagedBitmap, val renderOptions: InternalPageRenderConfig)
}
