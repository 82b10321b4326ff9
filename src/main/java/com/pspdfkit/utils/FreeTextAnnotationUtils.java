package com.pspdfkit.utils;

/** Helpers for free-text annotations. */
public final class FreeTextAnnotationUtils {

    /** How a free-text box's side follows its text when the box is fitted. */
    public enum ScaleMode {
        /** The side takes the size of the text. */
        SCALE,
        /** The side grows to the text but doesn't shrink. */
        EXPAND,
        /** The side keeps its size. */
        FIXED
    }

    private FreeTextAnnotationUtils() {
    }
}
