/*
 * The kinds of shape a detection result can name; NO_TEMPLATE means none matched.
 */
package com.pspdfkit.internal.annotations.shapedetector

/** The shapes that the magic ink tool recognises in hand-drawn ink. */
enum class ShapeTemplateIdentifier {
    LINE,
    LINE_ARROW_START,
    LINE_ARROW_END,
    RECTANGLE,
    CIRCLE,
    CURVE,
    NO_TEMPLATE,
}
