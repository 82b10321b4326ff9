/*
 * Two ways the viewer moves from one page to the next.
 */
package com.pspdfkit.configuration.page;

/** Whether pages snap one at a time or scroll as one long strip. */
public enum PageScrollMode {
    PER_PAGE,
    CONTINUOUS
}
