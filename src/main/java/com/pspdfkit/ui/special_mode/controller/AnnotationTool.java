/*
 * Lists every annotation creation tool and maps each one to the annotation type it produces, so
 * code that needs a tool's PDF type calls toAnnotationType instead of matching names. Several
 * tools share one type, so the mapping only works from tool to type.
 */
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

/**
 * The tools for creating annotations. The order is relied upon by code that branches on the ordinal.
 */
public enum AnnotationTool {
    /**
     * The first constant, with ordinal 0; it creates nothing.
     */
    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    UNDERLINE(AnnotationType.UNDERLINE),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    FREETEXT(AnnotationType.FREETEXT),
    /**
     * Shares FREETEXT with the plain free text tool, so the type alone cannot tell a callout from
     * plain free text.
     */
    FREETEXT_CALLOUT(AnnotationType.FREETEXT),
    INK(AnnotationType.INK),
    MAGIC_INK(AnnotationType.INK),
    /**
     * Maps to NONE, as ERASER and ANNOTATION_MULTI_SELECTION do, so a NONE type does not mean that
     * no tool is active.
     */
    SIGNATURE(AnnotationType.NONE),
    NOTE(AnnotationType.NOTE),
    LINE(AnnotationType.LINE),
    SQUARE(AnnotationType.SQUARE),
    CIRCLE(AnnotationType.CIRCLE),
    POLYGON(AnnotationType.POLYGON),
    POLYLINE(AnnotationType.POLYLINE),
    /**
     * Each measurement tool maps to the shape it draws: distance to LINE, perimeter to POLYLINE,
     * and the area tools to POLYGON, CIRCLE and SQUARE.
     */
    MEASUREMENT_DISTANCE(AnnotationType.LINE),
    MEASUREMENT_PERIMETER(AnnotationType.POLYLINE),
    MEASUREMENT_AREA_POLYGON(AnnotationType.POLYGON),
    MEASUREMENT_AREA_ELLIPSE(AnnotationType.CIRCLE),
    MEASUREMENT_AREA_RECT(AnnotationType.SQUARE),
    MEASUREMENT_SCALE_CALIBRATION(AnnotationType.LINE),
    STAMP(AnnotationType.STAMP),
    IMAGE(AnnotationType.STAMP),
    CAMERA(AnnotationType.STAMP),
    SOUND(AnnotationType.SOUND),
    ERASER(AnnotationType.NONE),
    REDACTION(AnnotationType.REDACT),
    INSTANT_COMMENT_MARKER(AnnotationType.NOTE),
    INSTANT_HIGHLIGHT_COMMENT(AnnotationType.HIGHLIGHT),
    /**
     * A new constant placed anywhere except after this one shifts the ordinals of every constant
     * behind it.
     */
    ANNOTATION_MULTI_SELECTION(AnnotationType.NONE);

    @NonNull
    private final AnnotationType annotationType;

    AnnotationTool(@NonNull AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    /** The type of the annotations that this tool creates, {@link AnnotationType#NONE} for tools that create none. */
    @NonNull
    public AnnotationType toAnnotationType() {
        return annotationType;
    }
}
