/*
 * Two ways a page is scaled to the view.
 */
package com.pspdfkit.configuration.page;

/** Whether a page fills the view's width or fits the view whole. */
public enum PageFitMode {
    FIT_TO_WIDTH,
    FIT_TO_SCREEN
}
