package com.pspdfkit.document;

/** The edge a document's pages are bound at. */
public enum PageBinding {
    UNKNOWN,
    LEFT_EDGE,
    RIGHT_EDGE
}
