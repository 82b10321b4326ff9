/*
 * Holds a Date's millisecond value in a Date subclass whose setTime throws.
 */
package com.pspdfkit.datastructures;

import androidx.annotation.NonNull;

import java.util.Date;

/** A date that can't be changed after it was made. */
public final class ImmutableDate extends Date {

    public ImmutableDate(@NonNull Date date) {
        // Copies only the time value, so later changes to the given Date don't reach this one.
        super(date.getTime());
    }

    @Override
    @Deprecated
    public void setTime(long time) {
        throw new UnsupportedOperationException("ImmutableDate can't be changed.");
    }
}
