/*
 * Defines what each participant in gesture dispatch must answer. onDown, onUp and onCancel are
 * notices with no result. Tap, double tap, scroll and long press are offered only after
 * isInterestedInGesture says yes for the starting down event, as OrderedGestureReceiverGroup does.
 * A receiver's true from a handler ends the search for others.
 */
package com.pspdfkit.internal.views.utils.gestures;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * Takes part in the gestures of a {@link GestureCoordinator}. The handlers returning a boolean
 * report whether the receiver used the gesture.
 */
public interface GestureReceiver {
    void onDown(@NonNull MotionEvent e);

    void onUp(@NonNull MotionEvent e);

    void onCancel(@NonNull MotionEvent e);

    boolean onTap(@NonNull MotionEvent e);

    boolean onDoubleTap(@NonNull MotionEvent e);

    boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY);

    boolean onLongPress(@NonNull MotionEvent e);

    /** Whether the receiver claims the whole gesture that starts with this down event. */
    boolean isDisallowInterceptGesture(@NonNull MotionEvent downEvent);

    /** Whether the receiver wants the gesture that starts with this down event. */
    boolean isInterestedInGesture(@NonNull Gesture gesture, @NonNull MotionEvent downEvent);
}
