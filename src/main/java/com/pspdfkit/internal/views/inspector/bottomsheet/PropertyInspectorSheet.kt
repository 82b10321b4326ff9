/*
 * Keeps one reusable picker list and, on each show after a hide, wraps it in a new
 * BottomSheetLayout inside a new CoordinatorLayout added to parent. show swaps the list's children
 * in place. The hide callback removes the coordinator and detaches the list so that the next show
 * can rebuild. isShown follows the layout's visibility, which hide uses to skip a sheet that is
 * not shown.
 */
package com.pspdfkit.internal.views.inspector.bottomsheet

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pspdfkit.internal.views.inspector.style.PropertyInspectorStyle

/**
 * Shows an inspector's pickers in a [BottomSheetLayout] over the views of [parent] (the fragment's document view and
 * the views above it), [bottomOffset] pixels above its bottom: a list in the inspector's style, under a title when one
 * is given. The sheet is in the view tree only while it is shown.
 */
internal class PropertyInspectorSheet(private val parent: ViewGroup, private val bottomOffset: Int = 0) {
    private val context: Context = parent.context
    private val style = PropertyInspectorStyle.from(context)
    /**
     * The title is reused across shows and is added to the list only when show gets a title.
     */
    private val title = TextView(context).apply {
        setTextColor(style.textColor)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize)
        setPadding(style.horizontalPadding, style.verticalPadding, style.horizontalPadding, style.verticalPadding)
    }
    private val list = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(style.backgroundColor)
        setPadding(0, style.verticalPadding, 0, style.verticalPadding)
    }
    private var layout: BottomSheetLayout<Content>? = null

    /** Whether the sheet is shown. */
    val isShown: Boolean
        get() = layout?.visibility == View.VISIBLE

    /** Shows the views in the sheet, instead of what it showed. */
    fun show(views: List<View>, titleText: String? = null, animate: Boolean = true) {
        val wasShown = isShown
        list.removeAllViews()
        title.text = titleText
        if (titleText != null) list.addView(title)
        // Each view is detached from any former parent first, since a view has only one parent and
        // addView throws otherwise.
        views.forEach { (it.parent as? ViewGroup)?.removeView(it); list.addView(it) }
        // Reuses the open layout; otherwise builds a sheet whose Content scrolls the list.
        val sheet = layout ?: BottomSheetLayout(context, Content(context, list)).also { sheet ->
            val coordinator = CoordinatorLayout(context).apply { addView(sheet) }
            parent.addView(coordinator, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply { bottomMargin = bottomOffset })
            sheet.callback = object : BottomSheetLayout.BottomSheetVisibilityListener {
                override fun onShow(layout: BottomSheetLayout<*>) = Unit

                override fun onHide(layout: BottomSheetLayout<*>) {
                    parent.removeView(coordinator)
                    // The next show wraps the list in a new sheet.
                    (list.parent as? ViewGroup)?.removeView(list)
                    // Clearing layout makes the next show take the build path.
                    this@PropertyInspectorSheet.layout = null
                }
            }
            layout = sheet
        }
        // Animates only when the sheet was not already shown, so replacing the content of a
        // visible sheet does not replay the entry animation.
        sheet.show(animate && !wasShown)
    }

    fun hide(animate: Boolean = true) {
        layout?.takeIf { isShown }?.hide(animate)
    }

    /** The list of the sheet, scrolling when the sheet is lower than the list. */
    private class Content(context: Context, private val list: View) : ScrollView(context), BottomSheetContentViewInterface {
        init {
            addView(list)
        }

        /**
         * Reports the list's full measured height plus padding, e.g. a 600 px list with 16 px
         * padding on each side gives 632.
         */
        override fun getMaximumHeight(): Int = list.measuredHeight + paddingTop + paddingBottom
    }
}
