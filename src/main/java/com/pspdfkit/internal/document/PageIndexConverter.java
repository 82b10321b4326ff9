/*
 * Maps page indices to layout positions and back, mirroring them when reversed.
 */
package com.pspdfkit.internal.document;

/**
 * Converts between a page's index in the document and its position in the layout (the adapter
 * index). Documents bound at the right edge are laid out in reverse.
 */
public final class PageIndexConverter {
    private final int pageCount;
    private final boolean reversed;

    public PageIndexConverter(int pageCount, boolean reversed) {
        this.pageCount = pageCount;
        this.reversed = reversed;
    }

    public int getAdapterIndexFromPageIndex(int pageIndex) {
        // The mirror is its own inverse. With 10 pages, page 0 maps to position 9 and page 3 to
        // position 6. Negative indices pass through unchanged.
        return reversed && pageIndex >= 0 ? pageCount - 1 - pageIndex : pageIndex;
    }

    public int getPageIndexFromAdapterIndex(int adapterIndex) {
        return reversed && adapterIndex >= 0 ? pageCount - 1 - adapterIndex : adapterIndex;
    }
}
