/*
 * Names the four controls of the text styling bar.
 */
package com.pspdfkit.ui.special_mode.controller;

/** The items of the styling bar shown while editing text content. */
public enum ContentEditingStylingBarItem {
    FONT_NAME,
    FONT_SIZE,
    FONT_COLOR,
    LINE_SPACING
}
