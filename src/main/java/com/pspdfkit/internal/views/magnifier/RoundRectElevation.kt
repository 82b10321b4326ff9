/*
 * Draws a soft, translucent rounded-rectangle shadow of fixed size at a given point on a canvas. A
 * filled silhouette is drawn into a bitmap padded by the blur radius, then blurred in place with
 * RenderScript's intrinsic blur on the first draw after it is built. The blur radius ties
 * everything together: it sets the bitmap padding, the silhouette inset, the blur strength and the
 * draw offset. onAttachedToWindow must run before any blur can happen, and a change of elevation
 * rebuilds the silhouette and marks it for re-blurring.
 */
package com.pspdfkit.internal.views.magnifier

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import com.pspdfkit.internal.utilities.ViewUtils

open class RoundRectElevation(private val view: View) {
    private var blurScript: ScriptIntrinsicBlur? = null
    private lateinit var blurredBitmap: Bitmap
    private lateinit var blurredBitmapRect: RectF
    private var renderScript: RenderScript? = null
    /**
     * Acts only as a marker: null means the current silhouette has not been blurred yet.
     */
    private var shadowBitmap: Bitmap? = null
    private var customElevation: Float
    private val width: Float
    private val height: Float
    private val roundCornerRadius: Float
    private var maxElevation: Float
    /**
     * Recomputed only by setElevation, so any elevation change must go through it.
     */
    private var blurRadius: Float
    private val paint: Paint
    private val bitmapRect: RectF

    init {
        val context = view.context
        customElevation = ViewUtils.dpToPx(context, 4.0f)
        width = ViewUtils.dpToPx(context, 100.0f)
        height = ViewUtils.dpToPx(context, 48.0f)
        roundCornerRadius = ViewUtils.dpToPx(context, 38.0f)
        maxElevation = ViewUtils.dpToPx(context, 24.0f)
        // The radius is the elevation's share of the maximum, times 25. For example, 6 px of
        // elevation against a 24 px maximum gives 6.25.
        blurRadius = customElevation / maxElevation * 25.0f
        // Flag 1 turns on anti-aliasing.
        paint = Paint(1)
        paint.style = Paint.Style.FILL
        // SRC_IN recolors every drawn pixel to the filter color while keeping the shape's
        // coverage. Alpha 102 of 255 then makes the shadow translucent.
        paint.colorFilter = PorterDuffColorFilter(-16777216, PorterDuff.Mode.SRC_IN)
        paint.alpha = 102
        bitmapRect = RectF(0.0f, 0.0f, width, height)
        generateSilhouetteBitmap()
    }

    private fun generateSilhouetteBitmap() {
        // The bitmap grows by twice the truncated radius, leaving room for the blur to spread
        // outward. With a radius of 4.17, each dimension gains 8 px.
        blurredBitmap = Bitmap.createBitmap(
            (width + blurRadius.toInt() * 2).toInt(),
            (height + blurRadius.toInt() * 2).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(blurredBitmap)
        val rectF = RectF(blurRadius, blurRadius, width + blurRadius, height + blurRadius)
        blurredBitmapRect = rectF
        canvas.drawRoundRect(rectF, roundCornerRadius, roundCornerRadius, paint)
    }

    private fun getBlurRadius(): Float {
        // ScriptIntrinsicBlur accepts radii only above 0 and up to 25, so the ratio is clamped to
        // that range.
        return (customElevation / maxElevation * 25.0f).coerceIn(0.1f, 25.0f)
    }

    private fun getShadowBitmap(bitmap: Bitmap): Bitmap? {
        if (blurRadius == 0.0f) {
            return bitmap
        }
        // Without a RenderScript, which exists only after onAttachedToWindow, nothing is blurred.
        // The shadow stays pending, so onDraw tries again on the next frame.
        val renderScript = this.renderScript ?: return null
        val createFromBitmap = Allocation.createFromBitmap(renderScript, bitmap)
        val createTyped = Allocation.createTyped(renderScript, createFromBitmap.type)
        blurScript?.setRadius(blurRadius)
        blurScript?.setInput(createFromBitmap)
        blurScript?.forEach(createTyped)
        // The blurred result is written back into the given bitmap.
        createTyped.copyTo(bitmap)
        // The allocations hold only temporary copies, so they are released once the result is in
        // the bitmap.
        createFromBitmap.destroy()
        createTyped.destroy()
        return bitmap
    }

    fun invalidate() {
        // Clearing the marker makes the next onDraw blur the silhouette again.
        shadowBitmap = null
    }

    fun onAttachedToWindow() {
        val renderScript = RenderScript.create(view.context)
        this.renderScript = renderScript
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
    }

    fun onDetachedFromWindow() {
        blurScript?.destroy()
        renderScript?.destroy()
    }

    fun onDraw(canvas: Canvas, x: Float, y: Float) {
        if (shadowBitmap == null) {
            shadowBitmap = getShadowBitmap(blurredBitmap)
        }
        // The horizontal offset cancels the silhouette's inset, so its left edge lands at x. Only
        // half the vertical inset is removed, so with a radius of 4 the silhouette top sits at y +
        // 2, slightly below the point.
        canvas.drawBitmap(blurredBitmap, x - blurRadius, y - blurRadius / 2.0f, null)
    }

    fun setElevation(customElevation: Float) {
        this.customElevation = customElevation
        // The radius must be updated before the silhouette is rebuilt, because the bitmap size and
        // inset depend on it. The fresh, unblurred bitmap is then marked for blurring and the view
        // is redrawn.
        blurRadius = getBlurRadius()
        generateSilhouetteBitmap()
        invalidate()
        view.invalidate()
    }

    fun setElevationDp(dp: Float) {
        val context = view.context
        setElevation(ViewUtils.dpToPx(context, dp))
    }
}
