package com.pspdfkit.internal.views.annotations

import android.view.View
import androidx.core.view.ViewCompat

/** Tells once when all the added annotation views have been laid out, ready to be shown. */
internal class AnnotationViewsReadyDetector {

    fun interface OnAllViewsReadyListener {
        fun onAllViewsReady()
    }

    private val views = ArrayList<View>()

    fun add(annotationView: AnnotationView<*>) {
        views.add(annotationView.asView())
    }

    /** Calls the listener once every view is laid out; at once when they all are already. */
    fun onceAllViewsReady(listener: OnAllViewsReadyListener) {
        val pending = views.filterTo(HashSet()) { !ViewCompat.isLaidOut(it) }
        if (pending.isEmpty()) {
            listener.onAllViewsReady()
            return
        }
        for (view in pending.toList()) {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    v.removeOnLayoutChangeListener(this)
                    if (pending.remove(v) && pending.isEmpty()) {
                        listener.onAllViewsReady()
                    }
                }
            })
        }
    }
}
