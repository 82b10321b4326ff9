/*
 * Two directions in which the document's pages are laid out.
 */
package com.pspdfkit.configuration.page;

/** The direction pages follow each other in. */
public enum PageScrollDirection {
    HORIZONTAL,
    VERTICAL
}
