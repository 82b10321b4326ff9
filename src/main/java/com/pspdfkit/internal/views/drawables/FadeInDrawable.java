/*
 * Cross-fades a bitmap over an earlier drawable: each draw paints the earlier one, then the bitmap
 * at a time-scaled alpha, and invalidates itself until the fade is done, when it drops the earlier
 * drawable.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A bitmap that fades in over the drawable shown before it, or shows at once. */
public class FadeInDrawable extends BitmapDrawable {
    private static final long FADE_DURATION_MS = 200L;

    @Nullable private Drawable previous;
    /**
     * -1 means the fade has not started; the first draw sets it, so the fade is timed from first
     * display rather than from construction.
     */
    private long fadeStartMs = -1;

    /**
     * @param previous What was shown before, drawn under the bitmap while it fades in.
     * @param fade Whether the bitmap fades in; else it shows at once.
     */
    public FadeInDrawable(@NonNull Resources resources, @NonNull Bitmap bitmap, @Nullable Drawable previous, boolean fade) {
        super(resources, bitmap);
        this.previous = fade ? previous : null;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (previous == null) {
            super.draw(canvas);
            return;
        }
        if (fadeStartMs < 0) fadeStartMs = SystemClock.uptimeMillis();
        // E.g. 100 ms in, progress is 0.5, which turns a paint alpha of 255 into 127.
        final float progress = Math.min(1f, (SystemClock.uptimeMillis() - fadeStartMs) / (float) FADE_DURATION_MS);
        previous.setBounds(getBounds());
        previous.draw(canvas);
        final int alpha = getPaint().getAlpha();
        setAlpha((int) (alpha * progress));
        super.draw(canvas);
        // Restores the alpha so that callers of setAlpha keep their own value.
        setAlpha(alpha);
        if (progress >= 1f) {
            // Later draws then take the plain path at the top.
            previous = null;
        } else {
            invalidateSelf();
        }
    }
}
