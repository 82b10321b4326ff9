/*
 * The values a document's page binding can take, one of them UNKNOWN.
 */
package com.pspdfkit.document;

/** The edge at which the document's pages are bound, which sets the order of pages shown side by side. */
public enum PageBinding {
    UNKNOWN,
    LEFT_EDGE,
    RIGHT_EDGE
}
