/*
 * Names each editable annotation property; configurations list the ones they support in
 * supportedProperties, and the registry's isAnnotationPropertySupported answers in these terms.
 */
package com.pspdfkit.annotations.configuration

/** A property of an annotation that a tool's configuration can support, such as its colour or thickness. */
enum class AnnotationProperty {
    COLOR,
    FILL_COLOR,
    OUTLINE_COLOR,
    THICKNESS,
    ANNOTATION_ALPHA,
    TEXT_SIZE,
    FONT,
    BORDER_STYLE,
    LINE_ENDS,
    LINE_ENDS_FILL_COLOR,
    OVERLAY_TEXT,
    REPEAT_OVERLAY_TEXT,
    NOTE_ICON,
    ANNOTATION_NOTE,
    SCALE,
    MEASUREMENT_PRECISION,
}
