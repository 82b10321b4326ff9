/*
 * drawGuides snaps the line's angle from atan2 to the nearest multiple of π/4 and keeps the start
 * point and the snapped angle when the line is close enough. draw then strokes a dashed line
 * through the start in both directions. The host calls drawGuides while the line moves, draw on
 * each frame and clear when the line is finished.
 */
package com.pspdfkit.internal.views.page.handler

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ViewUtils
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * A guide drawn through the start of a line being drawn when the line lies close to a multiple of 45°
 * (horizontal, vertical, diagonal), so it can be drawn straight.
 */
internal class AngularGuides(context: Context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.pspdf__color_teal)
        strokeWidth = ViewUtils.dpToPx(context, 1f)
        // The dash and the gap are each four stroke widths long.
        pathEffect = DashPathEffect(floatArrayOf(strokeWidth * 4, strokeWidth * 4), 0f)
    }

    /** The guide's start and its direction (radians), or null when none is shown. */
    var guide: Pair<PointF, Double>? = null
        private set

    /** Shows the guide for the line from the start to the end point (view pixels), if it is near a guide angle. */
    fun drawGuides(startPoint: PointF, endPoint: PointF) {
        val angle = atan2((endPoint.y - startPoint.y).toDouble(), (endPoint.x - startPoint.x).toDouble())
        // For example, an angle of 0.80 rad divided by π/4 gives about 1.02, which rounds to 1, so
        // the guide angle is 0.785 rad, about 0.015 rad away and within tolerance.
        val guideAngle = Math.round(angle / GUIDE_STEP) * GUIDE_STEP
        // A zero-length line has no direction, so it gets no guide.
        guide = if (abs(angle - guideAngle) <= TOLERANCE && (startPoint.x != endPoint.x || startPoint.y != endPoint.y)) startPoint to guideAngle else null
    }

    fun clear() {
        guide = null
    }

    fun draw(canvas: Canvas) {
        val (start, angle) = guide ?: return
        // Width plus height exceeds the canvas diagonal, so the line crosses the whole canvas on
        // both sides of the start.
        val length = (canvas.width + canvas.height).toFloat()
        val dx = (cos(angle) * length).toFloat()
        val dy = (sin(angle) * length).toFloat()
        canvas.drawLine(start.x - dx, start.y - dy, start.x + dx, start.y + dy, paint)
    }

    private companion object {
        const val GUIDE_STEP = Math.PI / 4
        /** 3° either side of a guide angle. */
        const val TOLERANCE = Math.PI / 60
    }
}
