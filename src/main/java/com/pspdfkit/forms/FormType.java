/*
 * Field kinds; FormField picks one by position, so their order matters.
 */
package com.pspdfkit.forms;

/** The kinds of form fields. */
public enum FormType {
    PUSHBUTTON,
    RADIOBUTTON,
    CHECKBOX,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}
