/*
 * Builds the eraser's drawing tools from the creation handler's context: a thin gray outline paint
 * for the circle, and a fresh ErasedInkView for the ink being erased.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.ViewUtils

/** What the eraser draws with: the circle under the finger and the view of the ink being erased. */
internal object EraserToolsProvider {
    @JvmStatic
    fun getEraserCirclePaint(handler: AnnotationCreationSpecialModeHandler) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(handler.context, R.color.pspdf__color_gray_dark)
        // 1 dp is turned into pixels for the device, so the outline keeps the same on-screen
        // thickness on any screen density.
        strokeWidth = ViewUtils.dpToPx(handler.context, 1f)
    }

    @JvmStatic
    fun getExtractedAnnotationsView(handler: AnnotationCreationSpecialModeHandler) = ErasedInkView(handler.context)
}
