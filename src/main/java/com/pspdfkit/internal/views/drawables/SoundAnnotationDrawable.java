/*
 * Draws a round badge with four layers: a radial shadow disc, a disc in the background color inset
 * by the shadow padding, an optional icon and an optional stroked ring. centerX, centerY and
 * radius are recomputed in onBoundsChange, together with the shadow shader and the icon bounds.
 * draw only reads them, so bounds must be set before the badge renders at its intended size.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.pspdfkit.internal.utilities.ViewUtils;

public class SoundAnnotationDrawable extends Drawable {

    /**
     * With no positions passed, these colors are spread evenly from center to edge: opaque black
     * at the center, half alpha at half the radius and transparent at the rim. The background disc
     * covers the inner part, so only the outer fading band shows.
     */
    private static final int[] SHADOW_GRADIENT_COLORS = new int[]{0xff000000, 0x80000000, 0x00000000};

    private static final int SHADOW_PADDING_DP = 4;
    private static final int ICON_PADDING_DP = 12;
    private static final int RING_PADDING_DP = 4;
    private static final int RING_WIDTH_DP = 3;

    private final Paint backgroundPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final Paint ringPaint = new Paint();

    private final int shadowPadding;
    private final int iconPadding;
    private final int ringPadding;

    private Drawable iconDrawable;

    private int centerX;
    private int centerY;
    private float radius;

    public SoundAnnotationDrawable(final Context context, final int backgroundColor) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);

        shadowPadding = ViewUtils.dpToPx(context, SHADOW_PADDING_DP);
        // The icon and ring insets are measured from the outer edge, so each includes the shadow
        // band. For example, with 4dp as 8px, shadowPadding is 8, iconPadding is 32 and
        // ringPadding is 16.
        iconPadding = shadowPadding + ViewUtils.dpToPx(context, ICON_PADDING_DP);
        ringPadding = shadowPadding + ViewUtils.dpToPx(context, RING_PADDING_DP);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeWidth(ViewUtils.dpToPx(context, RING_WIDTH_DP));
        // Transparent serves as the ring's off state, and draw skips the ring while the color
        // stays transparent.
        ringPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, shadowPaint);
        canvas.drawCircle(centerX, centerY, radius - shadowPadding, backgroundPaint);
        if (iconDrawable != null) {
            iconDrawable.draw(canvas);
        }
        // The ring is drawn last, so it sits over the icon.
        if (ringPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(centerX, centerY, radius - ringPadding, ringPaint);
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        // Not implemented.
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        // Not implemented.
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        centerX = bounds.centerX();
        centerY = bounds.centerY();
        // Taking the smaller half-side keeps the disc inside a box that isn't square: bounds of
        // 200x120 give a radius of 60.
        radius = Math.min(bounds.width() / 2f, bounds.height() / 2f);
        // Init shadow shader for new bounds.
        RadialGradient mShadowShader = new RadialGradient(
                centerX,
                centerY,
                radius,
                SHADOW_GRADIENT_COLORS,
                null,
                Shader.TileMode.CLAMP);
        shadowPaint.setShader(mShadowShader);

        if (iconDrawable != null) {
            // For example, a radius of 100 and an iconPadding of 32 give an iconRadius of 68,
            // which is a 136-pixel square centered on the disc. The cast drops any fractional
            // part.
            int iconRadius = (int) (radius - iconPadding);
            iconDrawable.setBounds(centerX - iconRadius, centerY - iconRadius, centerX + iconRadius, centerY
                    + iconRadius);
        }
    }

    public void setIconDrawable(final Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        // This uses the geometry from the last bounds change, and any later bounds change
        // re-places the icon in onBoundsChange.
        int iconRadius = (int) (radius - iconPadding);
        iconDrawable.setBounds(centerX - iconRadius, centerY - iconRadius, centerX + iconRadius, centerY + iconRadius);
        invalidateSelf();
    }

    public void setRingColor(final int ringColor) {
        // Any color other than transparent turns the ring on, and the redraw request makes it
        // show.
        ringPaint.setColor(ringColor);
        invalidateSelf();
    }
}
