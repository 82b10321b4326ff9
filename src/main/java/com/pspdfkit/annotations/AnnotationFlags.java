/*
 * A plain enum of ten flag constants, with no fields or methods of its own.
 */
package com.pspdfkit.annotations;

/** The flags of a PDF annotation, in the order of the PDF specification's bits. */
public enum AnnotationFlags {
    INVISIBLE,
    HIDDEN,
    PRINT,
    NOZOOM,
    NOROTATE,
    NOVIEW,
    READONLY,
    LOCKED,
    TOGGLENOVIEW,
    LOCKEDCONTENTS
}
