/*
 * Draws a sample of the annotation being created, using the creation controller's current colours,
 * alpha, thickness and font. The base view listens to the annotation manager only while attached
 * and invalidates on each settings change. On each draw it computes an inset box and passes it,
 * with one shared paint, to the subclass's drawPreview. The subclasses cover free text, ink,
 * shapes, redaction and the eraser, and each restyles the paint through styled before every fill
 * or stroke, so no setting carries over from one draw call to the next.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import kotlin.math.min

/**
 * The top row of the creation inspector: a sample of what the tool draws, in the controller's style, drawn anew
 * each time the style changes.
 */
internal abstract class AnnotationPreviewInspectorView(
    context: Context,
    protected val controller: AnnotationCreationController,
) : View(context), PropertyInspectorView, AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {
    /**
     * Reused on every draw so onDraw allocates nothing; onDraw sets it anew each time.
     */
    private val box = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Sets the least height the view asks for when measured, whatever its content.
        minimumHeight = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so each attach adds this listener once
        // and each detach removes it.
        controller.annotationManager.addOnAnnotationCreationModeSettingsChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        controller.annotationManager.removeOnAnnotationCreationModeSettingsChangeListener(this)
        super.onDetachedFromWindow()
    }

    /**
     * Only invalidates; the next onDraw reads all values straight from the controller.
     */
    override fun onAnnotationCreationModeSettingsChange(controller: AnnotationCreationController) = invalidate()

    /** Draws the sample into [box] with [paint], which is reset before each use. */
    protected abstract fun drawPreview(canvas: Canvas, box: RectF, paint: Paint)

    /** The stroke width of [thickness] points in the preview. */
    protected fun strokeWidth(thickness: Float) = ViewUtils.dpToPx(context, thickness)

    /** Resets [paint] to stroke or fill in [color], at the controller's alpha. */
    protected fun Paint.styled(color: Int, style: Paint.Style): Paint = apply {
        // Clears the typeface, text size and stroke width left by an earlier drawing, so each
        // caller sets only what it needs.
        reset()
        isAntiAlias = true
        this.style = style
        this.color = color
        // Scales the colour's own alpha by the controller's alpha; e.g. an opaque colour at 0.5
        // gives 255 * 0.5 = 127.5, truncated to 127.
        alpha = (Color.alpha(color) * controller.alpha).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = resources.getDimension(R.dimen.pspdf__inspector_padding)
        // The box is inset fully at the sides but by half at the top and bottom; e.g. a 400 x 60
        // view with an inset of 16 gives the box (16, 8, 384, 52).
        box.set(inset, inset / 2, width - inset, height - inset / 2)
        drawPreview(canvas, box, paint)
    }

    override fun getView(): View = this
}

/** A text in the controller's font, size and colour. */
internal class FreeTextAnnotationPreviewInspectorView(context: Context, controller: AnnotationCreationController) :
    AnnotationPreviewInspectorView(context, controller) {
    override fun drawPreview(canvas: Canvas, box: RectF, paint: Paint) {
        val font = controller.font
        paint.styled(controller.color, Paint.Style.FILL).apply {
            // A font with no loaded typeface falls back to the system default.
            typeface = font.defaultTypeface ?: Typeface.DEFAULT
            // Caps the text size at the box height, so a large size still fits in the row.
            textSize = min(ViewUtils.dpToPx(context, controller.textSize), box.height())
        }
        // Draws the font's own name; ascent is negative, so subtracting half of ascent plus
        // descent from the centre places the glyphs' middle on the box centre.
        canvas.drawText(font.name, box.left, box.centerY() - (paint.ascent() + paint.descent()) / 2, paint)
    }
}

/** A wavy stroke in the controller's colour and thickness. */
internal class InkAnnotationPreviewInspectorView(context: Context, controller: AnnotationCreationController) :
    AnnotationPreviewInspectorView(context, controller) {
    private val path = Path()

    override fun drawPreview(canvas: Canvas, box: RectF, paint: Paint) {
        path.reset()
        path.moveTo(box.left, box.centerY())
        // Four quadratic segments, each a quarter of the width; e.g. a width of 320 gives steps of
        // 80, with control points at x offsets 40, 120, 200 and 280.
        val step = box.width() / 4
        for (i in 0 until 4) {
            // Control points alternate between half the box height above and below the centre
            // line, so the stroke waves up, then down.
            path.rQuadTo(step / 2, if (i % 2 == 0) -box.height() / 2 else box.height() / 2, step, 0f)
        }
        canvas.drawPath(path, paint.styled(controller.color, Paint.Style.STROKE).apply { strokeWidth = strokeWidth(controller.thickness) })
    }
}

/** The shape of the annotation type, filled in the fill colour and stroked in the colour and thickness. */
internal class ShapeAnnotationPreviewInspectorView(
    context: Context,
    private val annotationType: AnnotationType,
    controller: AnnotationCreationController,
) : AnnotationPreviewInspectorView(context, controller) {
    private val path = Path()

    override fun drawPreview(canvas: Canvas, box: RectF, paint: Paint) {
        path.reset()
        // The shape is two box heights wide, centred across; e.g. a height of 44 centred at x 200
        // spans x 156 to 244.
        val side = box.height()
        val left = box.centerX() - side
        when (annotationType) {
            AnnotationType.SQUARE -> path.addRect(left, box.top, left + 2 * side, box.bottom, Path.Direction.CW)
            AnnotationType.CIRCLE -> path.addOval(left, box.top, left + 2 * side, box.bottom, Path.Direction.CW)
            AnnotationType.POLYGON, AnnotationType.POLYLINE -> {
                path.moveTo(left, box.bottom)
                path.lineTo(box.centerX(), box.top)
                path.lineTo(left + 2 * side, box.bottom)
                if (annotationType == AnnotationType.POLYGON) path.close()
            }
            else -> {
                path.moveTo(box.left, box.centerY())
                path.lineTo(box.right, box.centerY())
            }
        }
        // Lines and polylines are open, so they get no fill; the fill comes first so the stroke
        // lies on top of it.
        if (annotationType != AnnotationType.LINE && annotationType != AnnotationType.POLYLINE) {
            canvas.drawPath(path, paint.styled(controller.fillColor, Paint.Style.FILL))
        }
        canvas.drawPath(path, paint.styled(controller.color, Paint.Style.STROKE).apply { strokeWidth = strokeWidth(controller.thickness) })
    }
}

/** The area a redaction covers: filled in the fill colour, outlined, with its overlay text in the colour. */
internal class RedactionAnnotationPreviewInspectorView(context: Context, controller: AnnotationCreationController) :
    AnnotationPreviewInspectorView(context, controller) {
    override fun drawPreview(canvas: Canvas, box: RectF, paint: Paint) {
        canvas.drawRect(box, paint.styled(controller.fillColor, Paint.Style.FILL))
        // The outline has a fixed width of 2, not the controller's thickness.
        canvas.drawRect(box, paint.styled(controller.outlineColor, Paint.Style.STROKE).apply { strokeWidth = strokeWidth(2f) })
        // The overlay text is half the box height tall and starts a quarter of the height in from
        // the left edge.
        paint.styled(controller.color, Paint.Style.FILL).textSize = box.height() / 2
        canvas.drawText(controller.overlayText, box.left + box.height() / 4, box.centerY() - (paint.ascent() + paint.descent()) / 2, paint)
    }
}

/** The eraser's circle, as wide as its thickness out of the thickness it can have at most. */
internal class EraserPreviewInspectorView(
    context: Context,
    controller: AnnotationCreationController,
    private val thicknessConfiguration: AnnotationThicknessConfiguration,
) : AnnotationPreviewInspectorView(context, controller) {
    override fun drawPreview(canvas: Canvas, box: RectF, paint: Paint) {
        // The radius is half the box height, scaled by the share of the maximum thickness; e.g. a
        // height of 40 and thickness 10 of at most 20 gives 20 * 10 / 20 = 10.
        val radius = box.height() / 2 * controller.thickness / thicknessConfiguration.maxThickness
        // The circle is always black, faded only by the controller's alpha through styled, so only
        // its size varies.
        canvas.drawCircle(box.centerX(), box.centerY(), radius, paint.styled(Color.BLACK, Paint.Style.STROKE))
    }
}
