package com.pspdfkit.internal.views.utils.gestures;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that is used to coordinate gesture receivers.
 * <p>
 * Since some views are handling events together, we need a way to provide them with the ability
 * to handle only once of the views scroll, fling, tap, etc. This class provides a mechanism for telling
 * the views when they can handle those events.
 */
public class GestureCoordinator {
    /**
     * Union of the receivers of every coordinated gesture, rebuilt on each registration; a
     * receiver listed under several gestures appears once, and iteration order is not the
     * registration order.
     */
    private final Set<GestureReceiver> bareEventReceivers = new HashSet<>();

    private final GestureDetectorCompat gestureDetector;
    private final Map<Gesture, GestureReceiverProvider> coordinatedGestureReceivers;
    /**
     * Holds one list per Gesture value from construction on, so lookups never return null; each
     * list is refilled on every down event and trimmed as taps, double taps and scrolls are
     * handled.
     */
    private final Map<Gesture, List<GestureReceiver>> interestedGestureReceivers;

    /**
     * Set by the most recent down event; while non-null, up and cancel events go only to this
     * receiver.
     */
    private GestureReceiver exclusiveReceiver;

    public GestureCoordinator(Context context) {
        this(context, null);
    }

    GestureCoordinator(Context context, Handler handler) {
        gestureDetector = new GestureDetectorCompat(context, new InternalGestureListener(), handler);
        gestureDetector.setIsLongpressEnabled(true);

        coordinatedGestureReceivers = new HashMap<>();
        interestedGestureReceivers = new HashMap<>();
        for (Gesture gesture : Gesture.values()) {
            interestedGestureReceivers.put(gesture, new ArrayList<>());
        }
    }

    private void updateBareEventReceivers() {
        bareEventReceivers.clear();
        for (GestureReceiverProvider gestureReceiverProvider : coordinatedGestureReceivers.values()) {
            bareEventReceivers.addAll(gestureReceiverProvider.getOrderedGestureReceivers());
        }
    }

    /**
     * Forwards up and cancel events to the receivers and passes the event on to the gesture detector.
     *
     * @param event The event to be passed on.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Only up and cancel are forwarded here because the detector reports no callback for them;
        // down is handled by the listener's onDown.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                if (exclusiveReceiver != null) {
                    exclusiveReceiver.onCancel(event);
                } else {
                    for (GestureReceiver receiver : bareEventReceivers) {
                        receiver.onCancel(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Read into a local so the receiver chosen at the last down event gets the up
                // event even if a callback changes the field.
                GestureReceiver exclusiveReceiver = this.exclusiveReceiver;
                if (exclusiveReceiver != null) {
                    exclusiveReceiver.onUp(event);
                } else {
                    for (GestureReceiver receiver : bareEventReceivers) {
                        receiver.onUp(event);
                    }
                }
                break;
        }

        // Every event, up and cancel included, still reaches the detector, which drives the
        // listener callbacks.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Sets the gesture receiver for the specified gesture.
     */
    public void setOrderedGestureReceivers(Gesture gesture, GestureReceiver... gestureReceivers) {
        setGestureReceivers(gesture, new GestureReceiverProvider.OrderedGestureReceiverProvider(gestureReceivers));
    }

    /**
     * Replaces any provider already set for this gesture, and a receiver dropped here stops
     * getting up and cancel events too.
     */
    public void setGestureReceivers(Gesture gesture, GestureReceiverProvider gestureReceivers) {
        coordinatedGestureReceivers.put(gesture, gestureReceivers);
        updateBareEventReceivers();
    }

    private class InternalGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Check if any of the registered views wants to exclusively intercept
            // this gesture.
            exclusiveReceiver = null;

            // We start with collecting all relevant gesture receivers.
            // Early out if a view specified that it will use up the whole gesture
            for (GestureReceiver receiver : bareEventReceivers) {
                // The first receiver that claims the gesture wins, so with several claimants the
                // choice depends on set iteration order.
                if (receiver.isDisallowInterceptGesture(e)) {
                    exclusiveReceiver = receiver;
                    break;
                }
            }

            // We found a view that wants exclusive control over provided events.
            // Pass down the event to only this view.
            // Update the properties so that only the coordinatedGestureReceivers that are used by the
            // exclusive receiver during this event sequence are included.
            if (exclusiveReceiver != null) {
                // Only the exclusive receiver sees this down event; the others get no onDown for
                // the sequence.
                exclusiveReceiver.onDown(e);

                boolean isAtLeastOneGestureBeingHandled = false;
                // Lists for gestures with no provider are left untouched, so they keep whatever
                // the last down event put in them.
                for (Gesture gesture : coordinatedGestureReceivers.keySet()) {
                    final List<GestureReceiver> gestureReceivers = interestedGestureReceivers.get(gesture);
                    gestureReceivers.clear();

                    // If the exclusive receiver is allowed to handle the gesture,
                    // we include it in the list of interested coordinatedGestureReceivers.
                    if (coordinatedGestureReceivers.get(gesture).getOrderedGestureReceivers().contains(
                            exclusiveReceiver) && exclusiveReceiver.isInterestedInGesture(gesture, e)) {
                        gestureReceivers.add(exclusiveReceiver);
                        isAtLeastOneGestureBeingHandled = true;
                    }
                }
                // Returning false tells the detector that nothing wants the sequence, even though
                // the exclusive receiver already got onDown.
                return isAtLeastOneGestureBeingHandled;
            }

            // Update each of the coordinatedGestureReceivers individually.
            for (GestureReceiver receiver : bareEventReceivers) {
                receiver.onDown(e);
            }

            boolean isAtLeastOneGestureBeingHandled = false;

            for (Gesture gesture : coordinatedGestureReceivers.keySet()) {
                final List<GestureReceiver> gestureReceivers = interestedGestureReceivers.get(gesture);
                gestureReceivers.clear();

                // Order here is the provider's priority order, which later decides who gets the
                // first try at a scroll, tap or double tap.
                for (final GestureReceiver receiver : coordinatedGestureReceivers.get(gesture).getOrderedGestureReceivers()) {
                    if (receiver.isInterestedInGesture(gesture, e)) {
                        isAtLeastOneGestureBeingHandled = true;
                        gestureReceivers.add(receiver);
                    }
                }
            }
            return isAtLeastOneGestureBeingHandled;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Now issue the gesture
            // We end early as soon as the event was handled by one of the receivers.
            final int receiverCount = interestedGestureReceivers.get(Gesture.LongPress).size();
            for (int i = 0; i < receiverCount; i++) {
                if (interestedGestureReceivers.get(Gesture.LongPress).get(i).onLongPress(e)) {
                    // Once one receiver takes the long press, every other interested receiver is
                    // cancelled so it can drop any state begun at down.
                    for (int j = 0; j < receiverCount; j++) {
                        if (j != i) {
                            interestedGestureReceivers.get(Gesture.LongPress).get(j).onCancel(e);
                        }
                    }
                    // Early out: Gesture event was handled.
                    return;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            final List<GestureReceiver> receivers = interestedGestureReceivers.get(Gesture.Scroll);

            final Iterator<GestureReceiver> iterator = receivers.iterator();
            while (iterator.hasNext()) {
                final GestureReceiver gestureReceiver = iterator.next();
                if (gestureReceiver.onScroll(e1, e2, distanceX, distanceY)) {
                    // The first receiver that handles a scroll becomes the sole scroll receiver
                    // for the rest of the sequence; one that declines is removed and never asked
                    // again.
                    if (receivers.size() > 1) {
                        receivers.clear();
                        receivers.add(gestureReceiver);
                    }
                    return true;
                } else {
                    iterator.remove();
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            for (GestureReceiver receiver : interestedGestureReceivers.get(Gesture.DoubleTap)) {
                final boolean handled = receiver.onDoubleTap(e);
                if (handled) {
                    // Cleared in both branches, so a double tap is delivered at most once per down
                    // event.
                    interestedGestureReceivers.get(Gesture.DoubleTap).clear();
                    return true;
                }
            }
            interestedGestureReceivers.get(Gesture.DoubleTap).clear();
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (GestureReceiver receiver : interestedGestureReceivers.get(Gesture.Tap)) {
                final boolean handled = receiver.onTap(e);
                if (handled) {
                    interestedGestureReceivers.get(Gesture.Tap).clear();
                    return true;
                }
            }
            interestedGestureReceivers.get(Gesture.Tap).clear();
            return false;
        }
    }
}
