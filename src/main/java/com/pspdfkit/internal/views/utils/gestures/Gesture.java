/*
 * The gesture kinds a receiver is asked about before one is handed to it.
 */
package com.pspdfkit.internal.views.utils.gestures;

/** The gestures a {@link GestureCoordinator} hands to its receivers. */
public enum Gesture {
    Tap,
    DoubleTap,
    Scroll,
    LongPress
}
