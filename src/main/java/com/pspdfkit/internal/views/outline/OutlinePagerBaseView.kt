/*
 * Base for the pages of the outline view; each page is a vertical LinearLayout that subclasses
 * fill with their items. The selected flag set by onShow and onHide gates refreshIfSelected, so
 * callers can ask every page to refresh and only the shown one loads. Subclasses that override
 * onShow or onHide have to call super to keep that flag right.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.LinearLayout
import androidx.annotation.IdRes
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * A page of the outline view (annotations, embedded files, document info), listing items of type [T].
 * The outline view shows one page at a time: [onShow] and [onHide] tell a page whether it is the selected one.
 */
abstract class OutlinePagerBaseView<T>(context: Context) : LinearLayout(context) {

    /** Told when a page wants the outline view hidden, e.g. after an item was tapped. */
    fun interface OnHideListener {
        fun onHide(view: OutlinePagerBaseView<*>)
    }

    /** Told when an item of the page was tapped. */
    fun interface OnItemTappedListener<T> {
        fun onItemTapped(view: OutlinePagerBaseView<T>, item: T)
    }

    /** Whether this page is the one shown. */
    private var isPageSelected = false

    /**
     * Set by the owner of the pages; notifyOnHideListener does nothing while it is null.
     */
    var onHideListener: OnHideListener? = null

    init {
        // Items are stacked top to bottom.
        orientation = VERTICAL
    }

    /** The id of the tab button that selects this page. */
    @IdRes
    abstract fun getTabButtonId(): Int

    /** The page's title. */
    abstract fun getTitle(): String

    /**
     * Receives the outline's theme configuration; what the page takes from it is up to each
     * subclass.
     */
    abstract fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration)

    /** The document shown, or null; and its configuration. */
    abstract fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?)

    /** Called when the page becomes the selected one. */
    open fun onShow() {
        isPageSelected = true
    }

    /** Called when the page stops being the selected one. */
    open fun onHide() {
        isPageSelected = false
    }

    /** Loads the page's items anew. */
    open fun refresh() {}

    /** Loads the page's items anew if it is the selected one; other pages load when they are shown. */
    fun refreshIfSelected() {
        if (isPageSelected) refresh()
    }

    protected fun notifyOnHideListener() {
        onHideListener?.onHide(this)
    }
}
