/*
 * Supplies, per gesture, the list of receivers in the order they should be offered it. The nested
 * class is the plain case of a list fixed at construction.
 */
package com.pspdfkit.internal.views.utils.gestures;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/** Gives the receivers of one gesture, first in priority first. */
public interface GestureReceiverProvider {
    @NonNull
    List<GestureReceiver> getOrderedGestureReceivers();

    /** A fixed list of receivers. */
    class OrderedGestureReceiverProvider implements GestureReceiverProvider {
        private final List<GestureReceiver> receivers;

        public OrderedGestureReceiverProvider(GestureReceiver... receivers) {
            // Arrays.asList wraps the arguments, so the list is fixed-size and keeps argument
            // order.
            this.receivers = Arrays.asList(receivers);
        }

        @NonNull
        @Override
        public List<GestureReceiver> getOrderedGestureReceivers() {
            return receivers;
        }
    }
}
