/*
 * Declares the annotation kinds, with NONE at ordinal 0; subclasses return one of these from
 * getType, so inserting or moving a constant shifts every later ordinal.
 */
package com.pspdfkit.annotations;

/**
 * Types of PDF annotations. The order is relied upon by code that branches on the ordinal.
 */
public enum AnnotationType {
    NONE,
    HIGHLIGHT,
    STRIKEOUT,
    UNDERLINE,
    SQUIGGLY,
    FREETEXT,
    NOTE,
    INK,
    SQUARE,
    CIRCLE,
    STAMP,
    LINE,
    LINK,
    RICHMEDIA,
    SCREEN,
    FILE,
    SOUND,
    WIDGET,
    REDACT,
    CARET,
    POLYGON,
    POLYLINE,
    POPUP,
    WATERMARK,
    TRAPNET,
    TYPE3D
}
