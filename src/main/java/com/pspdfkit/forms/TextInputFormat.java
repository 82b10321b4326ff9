/*
 * Plain enum of the four text input kinds, with no data of its own.
 */
package com.pspdfkit.forms;

/** What a text field takes, as its keystroke script says. */
public enum TextInputFormat {
    NORMAL,
    NUMBER,
    DATE,
    TIME
}
