/*
 * Gives every GestureReceiver method a no-op or false default, so a subclass declares interest and
 * handling only for the gestures it takes. isInterestedInGesture fans out to one overridable hook
 * per gesture. The nested group composes receivers into one: lifecycle notices go to all members,
 * and each gesture goes to the first member that both wants and uses it. A scroll, once taken,
 * stays with its taker until the next down.
 */
package com.pspdfkit.internal.views.utils.gestures;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * A receiver that wants nothing and uses nothing; subclasses override the gestures they take.
 */
public class SimpleGestureReceiver implements GestureReceiver {
    @Override
    public void onDown(@NonNull MotionEvent e) {}

    @Override
    public void onUp(@NonNull MotionEvent e) {}

    @Override
    public void onCancel(@NonNull MotionEvent e) {}

    @Override
    public boolean onTap(@NonNull MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(@NonNull MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onLongPress(@NonNull MotionEvent e) {
        return false;
    }

    @Override
    public boolean isDisallowInterceptGesture(@NonNull MotionEvent downEvent) {
        return false;
    }

    /**
     * Per-gesture hooks that isInterestedInGesture dispatches to, so subclasses override these
     * instead of the switch.
     */
    public boolean isInterestedInTap(@NonNull MotionEvent downEvent) {
        return false;
    }

    public boolean isInterestedInDoubleTap(@NonNull MotionEvent downEvent) {
        return false;
    }

    public boolean isInterestedInScroll(@NonNull MotionEvent downEvent) {
        return false;
    }

    public boolean isInterestedInLongPress(@NonNull MotionEvent downEvent) {
        return false;
    }

    @Override
    public boolean isInterestedInGesture(@NonNull Gesture gesture, @NonNull MotionEvent downEvent) {
        switch (gesture) {
            case Tap:
                return isInterestedInTap(downEvent);
            case DoubleTap:
                return isInterestedInDoubleTap(downEvent);
            case Scroll:
                return isInterestedInScroll(downEvent);
            case LongPress:
                return isInterestedInLongPress(downEvent);
            default:
                // Any other value yields no interest.
                return false;
        }
    }

    /**
     * Acts as one receiver made of several: every member sees down, up and cancel; a gesture goes to
     * the members that want it, in list order, until one uses it.
     */
    public static class OrderedGestureReceiverGroup extends SimpleGestureReceiver {
        /**
         * Held as given, not copied, so changes to the list affect later dispatch.
         */
        private final List<GestureReceiver> receivers;
        /** The member that took the gesture's first scroll: it takes the rest without being asked again. */
        @Nullable private GestureReceiver scrollReceiver;

        public OrderedGestureReceiverGroup(@NonNull List<GestureReceiver> receivers) {
            this.receivers = receivers;
        }

        @Override
        public void onDown(@NonNull MotionEvent e) {
            // Cleared at each down so a new gesture chooses its scroll receiver afresh; otherwise
            // the previous gesture's taker would get every scroll.
            scrollReceiver = null;
            // Every member is told, whether or not it wants the gesture.
            for (GestureReceiver receiver : receivers) receiver.onDown(e);
        }

        @Override
        public void onUp(@NonNull MotionEvent e) {
            for (GestureReceiver receiver : receivers) receiver.onUp(e);
        }

        @Override
        public void onCancel(@NonNull MotionEvent e) {
            for (GestureReceiver receiver : receivers) receiver.onCancel(e);
        }

        @Override
        public boolean isDisallowInterceptGesture(@NonNull MotionEvent downEvent) {
            for (GestureReceiver receiver : receivers) {
                // One member's claim makes the whole group claim the gesture.
                if (receiver.isDisallowInterceptGesture(downEvent)) return true;
            }
            return false;
        }

        @Override
        public boolean isInterestedInGesture(@NonNull Gesture gesture, @NonNull MotionEvent downEvent) {
            for (GestureReceiver receiver : receivers) {
                // The group wants a gesture when any member does, so an outer dispatcher offers it
                // to the group.
                if (receiver.isInterestedInGesture(gesture, downEvent)) return true;
            }
            return false;
        }

        @Override
        public boolean onTap(@NonNull MotionEvent e) {
            for (GestureReceiver receiver : receivers) {
                // Interest is checked before each offer, and the first true result stops the loop.
                // For example, if the first member wants taps but returns false, the second member
                // is offered the tap.
                if (receiver.isInterestedInGesture(Gesture.Tap, e) && receiver.onTap(e)) return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            for (GestureReceiver receiver : receivers) {
                if (receiver.isInterestedInGesture(Gesture.DoubleTap, e) && receiver.onDoubleTap(e)) return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // After a scroll is taken, later scrolls go straight to that member without an
            // interest check, even when it returns false.
            if (scrollReceiver != null) {
                return scrollReceiver.onScroll(e1, e2, distanceX, distanceY);
            }
            for (GestureReceiver receiver : receivers) {
                // Interest is judged on e1, the down event that started the scroll.
                if (receiver.isInterestedInGesture(Gesture.Scroll, e1) && receiver.onScroll(e1, e2, distanceX, distanceY)) {
                    scrollReceiver = receiver;
                    return true;
                }
            }
            // No member took it, so scrollReceiver stays null and the next scroll searches the
            // list again.
            return false;
        }

        @Override
        public boolean onLongPress(@NonNull MotionEvent e) {
            for (GestureReceiver receiver : receivers) {
                if (receiver.isInterestedInGesture(Gesture.LongPress, e) && receiver.onLongPress(e)) return true;
            }
            return false;
        }
    }
}
