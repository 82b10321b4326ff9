/*
 * A single callback that carries the index of the affected page.
 */
package com.pspdfkit.internal.views.page;

/** Tells whoever listens that the image of a page changed. */
public interface OnPageUpdatedDispatcher {
    void notifyPageUpdated(int pageIndex);
}
