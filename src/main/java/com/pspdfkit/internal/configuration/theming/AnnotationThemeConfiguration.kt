/*
 * Reads the selection look once from resources when it is built: colours by resource id, and sizes
 * given in dp turned into pixels for the context. The touch radius of 24 dp is four times the 6 dp
 * drawn handle radius, so a handle can be hit from beyond its visible edge. Values never change
 * afterwards, so picking up another configuration takes a new instance.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R as ResourceIds
import com.pspdfkit.internal.utilities.ViewUtils

/** How the selection of annotations is drawn: its border, scale handles, guides and selection rectangle. */
class AnnotationThemeConfiguration(context: Context) {
    @ColorInt
    val selectionBorderColor: Int = ContextCompat.getColor(context, ResourceIds.color.pspdf__color)

    @ColorInt
    val selectionHandleFillColor: Int = ContextCompat.getColor(context, ResourceIds.color.pspdf__color_white)

    @ColorInt
    val guideLineColor: Int = ContextCompat.getColor(context, ResourceIds.color.pspdf__color_teal)

    @ColorInt
    val selectionRectangleFillColor: Int = ContextCompat.getColor(context, ResourceIds.color.pspdf__color_translucent)

    /** Width of the border and of the guides, in pixels. */
    val selectionBorderWidth: Float = ViewUtils.dpToPx(context, 1.5f)

    /** Radius of a drawn scale handle, in pixels. */
    val selectionHandleRadius: Float = ViewUtils.dpToPx(context, 6f)

    /** Distance from a handle within which a touch takes it, in pixels. */
    val selectionHandleTouchRadius: Float = ViewUtils.dpToPx(context, 24f)

    /** Space between the selected annotations and the border, in pixels. */
    val selectionPadding: Float = ViewUtils.dpToPx(context, 4f)
}
