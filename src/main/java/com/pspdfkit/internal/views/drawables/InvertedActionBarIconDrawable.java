package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Size;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A Drawable that draws two images: A colored circle or roundrect and on top, a drawable drawn with a Xfermode that makes it seem as if it has 'inverse' colors to the background circle/roundrect.
 */
public class InvertedActionBarIconDrawable extends Drawable {

    private static final int CIRCLE_PADDING_DP = 8;
    private static final int ROUNDRECT_RADIUS_DP = 12;

    /**
     * Holds the fully composed icon, rendered once in the constructor; draw() only blits it, so
     * later changes to color or drawable need a new instance.
     */
    private final Bitmap iconBitmap;
    private final Paint bitmapPaint = new Paint( Paint.ANTI_ALIAS_FLAG );

    /**
     *
     * @param context used to calculate dp px conversion.
     * @param drawable the drawable to be drawn in the center.
     */
    public static InvertedActionBarIconDrawable createCircleDrawable( final Context context, final Drawable drawable, int color) {
        return new InvertedActionBarIconDrawable(context, drawable, color);
    }

    /**
     * Draws a RoundRectangle with its width and height set to bounds. On top of the round rect it draws an image that is at the center.
     * If `inverted` is true it also draws the RoundRect as a highlight with a transparent (inverted) image.
     *
     * @param context used to calculate dp px conversion.
     * @param drawable the drawable to be drawn in the center.
     * @param bounds the drawing bounds of the drawable. It will draw the roundrect here, so please set this accordingly.
     * @param inverted if true draw background roundrect as a highlight that matches the containing view's background.
     */
    public static InvertedActionBarIconDrawable createRoundRectDrawable(final Context context, final Drawable drawable,
                                                                        final int color, final Size bounds,
                                                                        final Path path, final Paint paint,
                                                                        final boolean inverted) {
        return new InvertedActionBarIconDrawable(context, drawable, color, bounds, path, paint, inverted);
    }

    public InvertedActionBarIconDrawable(final Context context, final Drawable drawable, final int color) {
        final Bitmap bitmap = DrawingUtils.drawableToBitmap(drawable);
        final int origWidth = bitmap.getWidth();
        final int origHeight = bitmap.getHeight();
        // The circle's diameter uses only the icon width, so the icon is assumed square; a taller
        // bitmap gets a negative vertical offset and is clipped top and bottom. Example: a 48px
        // icon with 8dp at density 2 gives 48 + 32 = 80px.
        final int drawableAndPadding = origWidth + 2 * ViewUtils.dpToPx(context, CIRCLE_PADDING_DP);
        final float radius = drawableAndPadding * 0.5f;

        iconBitmap = initializeIconBitmap(drawableAndPadding, drawableAndPadding);

        final Canvas canvas = new Canvas(iconBitmap);
        // The icon must be drawn before the circle, because the SRC_OUT circle keeps its color
        // only where the bitmap is transparent and clears the pixels the icon covered.
        canvas.drawBitmap(bitmap, (drawableAndPadding - origWidth) * 0.5f, (drawableAndPadding - origHeight) * 0.5f, null);
        canvas.drawCircle(radius, radius, radius, getInverseColorPaint(color));
    }

    public InvertedActionBarIconDrawable( final Context context,
                                           final Drawable drawable,
                                           final int color,
                                           final Size bounds,
                                           final Path path,
                                           final Paint paint,
                                           final boolean inverted) {
        final Bitmap bitmap = DrawingUtils.drawableToBitmap(drawable);
        final int origWidth = bitmap.getWidth();
        final int origHeight = bitmap.getHeight();

        // Also sets this drawable's bounds to the given size, so the roundrect fills the whole
        // bitmap.
        iconBitmap = initializeIconBitmap(bounds.getWidth(), bounds.getHeight());

        final Canvas canvas = new Canvas(iconBitmap);
        final int roundRadius = ViewUtils.dpToPx(context, ROUNDRECT_RADIUS_DP);
        // In the non-inverted mode the roundrect is an ordinary background under the icon, with
        // the same 240 alpha as the inverted paint.
        if (!inverted) {
            Paint bgPaint = new Paint();
            bgPaint.setColor(Color.argb(240, Color.red(color), Color.green(color), Color.blue(color)));
            final RectF r = new RectF(0, 0, bounds.getWidth(), bounds.getHeight());
            canvas.drawRoundRect(r, roundRadius, roundRadius, bgPaint);
        }

        canvas.drawBitmap(bitmap, (bounds.getWidth() - origWidth) * 0.5f, (bounds.getHeight() - origHeight) * 0.5f, null);

        // The optional path is drawn after the icon and before the inverted roundrect, so in
        // inverted mode it is cut out too; paint must be non-null whenever path is.
        if (path != null) {
            canvas.drawPath(path, paint);
        }

        // Drawn last so SRC_OUT punches the icon (and path) out of the roundrect, leaving a
        // transparent icon shape.
        if (inverted) {
            final RectF r = new RectF(0, 0, bounds.getWidth(), bounds.getHeight());
            canvas.drawRoundRect(r, roundRadius, roundRadius, getInverseColorPaint(color));
        }
    }

    /**
     * SRC_OUT keeps the source color only where the destination is transparent and clears the
     * destination elsewhere, producing the cut-out look. Alpha 240 leaves the shape slightly
     * translucent.
     */
    private Paint getInverseColorPaint(final int color) {
        final Paint invertedPaint = new Paint();
        invertedPaint.setAntiAlias(true);
        invertedPaint.setColor(Color.argb(240, Color.red(color), Color.green(color), Color.blue(color)));
        invertedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        return invertedPaint;
    }

    /**
     * Also resets this drawable's bounds to the bitmap size, so callers see bounds matching the
     * intrinsic size without setting them.
     */
    private Bitmap initializeIconBitmap(final int width, final int height) {
        setBounds(0,0, width, height);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void draw(Canvas canvas) {
        // Always drawn at the canvas origin; bounds set later do not move or scale the bitmap.
        canvas.drawBitmap(iconBitmap, 0.0f, 0.0f, bitmapPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return iconBitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return iconBitmap.getWidth();
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }
}
