/*
 * Keeps one platform Magnifier for the view, built on the first show with the current zoom and
 * reused after that, and tracks whether it is shown; a new zoom drops it so the next show builds
 * one with that zoom.
 */
package com.pspdfkit.internal.views.magnifier

import android.view.View
import android.widget.Magnifier

/** Shows a magnifier over the [view]'s content at a point of it, e.g. while a measurement's handle is dragged. */
internal class MagnifierManager(val view: View) {

    private var magnifier: Magnifier? = null
    private var zoom = DEFAULT_ZOOM

    var isMagnifierVisible = false
        private set

    fun setZoom(zoom: Float) {
        // An unchanged zoom keeps the current magnifier.
        if (this.zoom == zoom) return
        this.zoom = zoom
        // The zoom of a shown magnifier takes effect when it is shown anew.
        magnifier?.dismiss()
        magnifier = null
    }

    /** Shows the magnifier centred on the point of [view]. */
    fun show(x: Float, y: Float) {
        val magnifier = magnifier ?: Magnifier.Builder(view).setInitialZoom(zoom).build().also { magnifier = it }
        magnifier.show(x, y)
        isMagnifierVisible = true
    }

    fun dismiss() {
        magnifier?.dismiss()
        isMagnifierVisible = false
    }

    private companion object {
        const val DEFAULT_ZOOM = 1.25f
    }
}
