/*
 * Scroll callbacks: state changes between idle, dragging and settling, and position updates given
 * in the view's scroll-bar measures.
 */
package com.pspdfkit.listeners.scrolling;

import androidx.annotation.NonNull;

/** Hears the document view scroll. */
public interface DocumentScrollListener {
    void onScrollStateChanged(@NonNull ScrollState state);

    /**
     * The document moved: the scroll offsets, their maxima and the visible extents, in pixels, as
     * the view's scroll bars use them.
     */
    void onDocumentScrolled(int currX, int currY, int maxX, int maxY, int extendX, int extendY);
}
