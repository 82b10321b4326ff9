/*
 * Lists the kinds of actions. Because the engine sends ordinals, the entries must keep this order.
 */
package com.pspdfkit.annotations.actions;

/** The kinds of PDF actions. The engine sends the ordinal. */
public enum ActionType {
    GOTO,
    GOTO_REMOTE,
    GOTO_EMBEDDED,
    LAUNCH,
    URI,
    HIDE,
    NAMED,
    SUBMIT_FORM,
    RESET_FORM,
    IMPORT_DATA,
    JAVASCRIPT,
    RENDITION,
    RICH_MEDIA_EXECUTE
}
