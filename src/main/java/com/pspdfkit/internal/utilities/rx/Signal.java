/*
 * Offers one shared instance as the value of streams whose events carry no data, so emitting a
 * signal allocates nothing and every signal is the same object.
 */
package com.pspdfkit.internal.utilities.rx;

import androidx.annotation.NonNull;

/** A value that carries nothing: an event that only says "something happened". */
public final class Signal {
    private static final Signal SIGNAL = new Signal();

    private Signal() {}

    @NonNull
    public static Signal signal() {
        return SIGNAL;
    }
}
