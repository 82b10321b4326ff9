/*
 * Supplies property-inspector helpers: a page-to-view matrix with the current zoom divided back
 * out, and the inspector's style, read from the theme attribute with a fixed fallback style,
 * either as resolved attributes or as a resource id.
 */
package com.pspdfkit.internal.views.inspector

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Matrix
import androidx.annotation.StyleRes
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.ui.PdfFragment

internal object PropertyInspectorViewHelper {
    private val ATTRS = R.styleable.pspdf__PropertyInspector
    private val DEF_STYLE_ATTR = R.attr.pspdf__propertyInspectorStyle
    private val DEF_STYLE_RES = R.style.PSPDFKit_PropertyInspector

    /**
     * Writes into the caller's matrix when one is given and returns it; otherwise it allocates a
     * new one. At zoom 2, the post-scale by 0.5 halves the projected mapping back to unzoomed
     * size.
     */
    @JvmStatic
    fun calculateUnscaledPageToViewTransformation(fragment: PdfFragment, matrix: Matrix?): Matrix {
        val transform = matrix ?: Matrix()
        val pageIndex = fragment.getPageIndex()
        val zoomScale = fragment.getZoomScale(pageIndex)
        fragment.viewProjection.getPageToViewTransformation(pageIndex, transform)
        // Undo the scale used by the document view to get an un-zoomed transformation here.
        val reverseScale = 1 / zoomScale
        transform.postScale(reverseScale, reverseScale)
        return transform
    }

    /**
     * The caller owns the returned TypedArray and must recycle it, as BottomSheetLayout.init does.
     */
    @JvmStatic
    fun getPropertyInspectorStyle(context: Context): TypedArray {
        // Get the style from the attribute, or fall back to default.
        return context.theme.obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES)
    }

    @StyleRes
    @JvmStatic
    fun getPropertyInspectorStyleRes(context: Context): Int {
        return ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES)
    }
}
