/*
 * Lists the trigger events, from cursor and mouse events through focus and page events to the form
 * events for change, format, validation and calculation.
 */
package com.pspdfkit.annotations.actions;

/** The events of an annotation or form field that can run an additional action. */
public enum AnnotationTriggerEvent {
    CURSOR_ENTERS,
    CURSOR_EXITS,
    MOUSE_DOWN,
    MOUSE_UP,
    RECEIVE_FOCUS,
    LOOSE_FOCUS,
    PAGE_OPENED,
    PAGE_CLOSED,
    PAGE_VISIBLE,
    PAGE_INVISIBLE,
    FORM_CHANGED,
    FIELD_FORMAT,
    FORM_VALIDATE,
    FORM_CALCULATE
}
