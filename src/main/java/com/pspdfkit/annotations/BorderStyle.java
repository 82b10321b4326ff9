package com.pspdfkit.annotations;

/** The style of an annotation's border line. */
public enum BorderStyle {
    NONE,
    SOLID,
    DASHED,
    BEVELED,
    INSET,
    UNDERLINE
}
