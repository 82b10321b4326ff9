package com.pspdfkit.internal.views.utils

/** Limits of what the views render. */
internal class RenderingPolicy {
    /** The memory that annotation overlay views may take, in bytes: an eighth of the heap. */
    fun getOverlayViewsMemoryLimit(): Long = Runtime.getRuntime().maxMemory() / 8
}
