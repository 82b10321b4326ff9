package com.pspdfkit.internal.views.page;

/** Tells the document's listeners that what a page shows has changed. */
public interface OnPageUpdatedDispatcher {
    void notifyPageUpdated(int pageIndex);
}
