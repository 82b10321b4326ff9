/*
 * Draws a text stamp into its bounds: a rounded frame inset by the border width, a bold title and,
 * when there is one, a regular subtitle. Everything is drawn in the colour that StampDrawableUtils
 * picks for the stamp. Text sizes are shares of the frame height, shrunk to fit the width between
 * the rounded ends. The intrinsic size is -1, meaning none, until setIntrinsicSize sets one, so
 * until then the bounds the caller sets decide the size.
 */
package com.pspdfkit.internal.annotations.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.internal.utilities.ViewUtils;

/** Draws a text stamp: its title, and its subtitle below, in a rounded frame of the stamp's colour. */
public class StampDrawable extends Drawable {

    private static final float BORDER_WIDTH_DP = 2f;
    /** Share of the height the title takes, with a subtitle and without one. */
    private static final float TITLE_HEIGHT_WITH_SUBTITLE = 0.45f;
    private static final float TITLE_HEIGHT_ALONE = 0.6f;
    private static final float SUBTITLE_HEIGHT = 0.25f;

    @NonNull private final StampAnnotation stamp;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Border width in pixels, used for both the stroke and the inset. Insetting by the whole width
     * keeps the stroke, which straddles the frame edge, inside the bounds.
     */
    private final float borderWidth;
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    public StampDrawable(@NonNull Context context, @NonNull StampAnnotation stamp) {
        this.stamp = stamp;
        borderWidth = ViewUtils.dpToPx(context, BORDER_WIDTH_DP);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(borderWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIntrinsicSize(int width, int height) {
        intrinsicWidth = width;
        intrinsicHeight = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        final int color = StampDrawableUtils.getStampColor(stamp);
        framePaint.setColor(color);
        textPaint.setColor(color);
        final RectF frame = new RectF(bounds);
        frame.inset(borderWidth, borderWidth);
        // The corner radius is a quarter of the frame height; drawLine keeps the same distance
        // clear at each end.
        final float radius = frame.height() / 4;
        canvas.drawRoundRect(frame, radius, radius, framePaint);

        // A null title is drawn as empty text.
        final String title = stamp.getTitle() != null ? stamp.getTitle() : "";
        final String subtitle = stamp.getSubtitle();
        final boolean hasSubtitle = !TextUtils.isEmpty(subtitle);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Example: in a 100 px high frame with a subtitle, the title baseline sits 45 px below the
        // top at a 36 px text size (45 × 0.8). Without a subtitle the baseline sits at 60 px and
        // the text size is 48 px.
        drawLine(canvas, title, frame, frame.top + frame.height() * (hasSubtitle ? TITLE_HEIGHT_WITH_SUBTITLE : TITLE_HEIGHT_ALONE),
            frame.height() * (hasSubtitle ? TITLE_HEIGHT_WITH_SUBTITLE : TITLE_HEIGHT_ALONE) * 0.8f);
        if (hasSubtitle) {
            textPaint.setTypeface(Typeface.DEFAULT);
            // The subtitle baseline sits 15% of the height above the bottom, at a size of 25% of
            // the height: 85 px down and 25 px in a 100 px frame.
            drawLine(canvas, subtitle, frame, frame.bottom - frame.height() * 0.15f, frame.height() * SUBTITLE_HEIGHT);
        }
    }

    /** Draws the text centred on the baseline, at the given size or smaller so that it fits the frame's width. */
    private void drawLine(@NonNull Canvas canvas, @NonNull String text, @NonNull RectF frame, float baseline, float textSize) {
        textPaint.setTextSize(textSize);
        final float width = textPaint.measureText(text);
        // The width between the rounded corners is the frame width less two radii, e.g. 300 − 2 ×
        // 25 = 250 px for a 300 × 100 frame.
        final float available = frame.width() - 2 * frame.height() / 4;
        // Scaling by available / width shrinks the text in proportion, so 500 px of text set into
        // 250 px gets half the size. The width > 0 test keeps empty text from dividing by zero.
        if (width > available && width > 0) {
            textPaint.setTextSize(textSize * available / width);
        }
        canvas.drawText(text, frame.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        framePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        framePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the frame and text leave most of the bounds undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
