/*
 * The three motion states reported through DocumentScrollListener.onScrollStateChanged.
 */
package com.pspdfkit.listeners.scrolling;

/** Whether the document is still, dragged by the user, or moving by itself. */
public enum ScrollState {
    IDLE,
    DRAGGED,
    SETTLING
}
