package com.pspdfkit.internal.views.utils;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * Extension of {@link android.widget.Scroller}.
 *
 * Flings started through {@link #fling(int, int, int, int)} are not bounded in either direction.
 */
public class Scroller extends android.widget.Scroller {

    public Scroller(
        final Context context) {
        super(context);
    }

    public Scroller(final Context context, final Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Passes the full int range as both min and max bounds, so the fling never clamps and the
     * caller must limit the resulting position itself.
     */
    public void fling(final int startX, final int startY, final int velocityX, final int velocityY) {
        super.fling(startX, startY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
}
