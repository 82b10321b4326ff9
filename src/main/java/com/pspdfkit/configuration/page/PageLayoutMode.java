/*
 * Layout choices for how many pages are shown at once.
 */
package com.pspdfkit.configuration.page;

/** One page or two side by side; AUTO shows two when the view is wider than high. */
public enum PageLayoutMode {
    SINGLE,
    DOUBLE,
    AUTO
}
