/*
 * Stateless drawing helpers. The colour helpers match the page options for grayscale and inverted
 * colours, and rects here may use PDF orientation, where top is larger than bottom.
 */
package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Drawing helpers: image size limits, colour transforms, paths and rects. */
public final class DrawingUtils {
    /** The largest width or height of a bitmap that is drawn in one piece. */
    private static final int MAXIMUM_IMAGE_SIZE = 4096;

    private DrawingUtils() {
    }

    /** The width limited to the maximum image size (or to maximumSize when it is positive). */
    public static int clampImageWidthToMaximum(int width, int maximumSize, @Nullable Context context) {
        // A maximumSize of zero or less falls back to 4096: width 5000 gives 4096, or 2048 with
        // maximumSize 2048.
        return Math.min(width, maximumSize > 0 ? maximumSize : MAXIMUM_IMAGE_SIZE);
    }

    /** The height limited to the maximum image size (or to maximumSize when it is positive). */
    public static int clampImageHeightToMaximum(int height, int maximumSize, @Nullable Context context) {
        return Math.min(height, maximumSize > 0 ? maximumSize : MAXIMUM_IMAGE_SIZE);
    }

    /** Moves the PDF rect (top above bottom) into the bounds, keeping its size where it fits. */
    public static void clampPdfRectToRect(@NonNull RectF rect, @NonNull RectF bounds) {
        // Width and height shrink to the bounds first, so a rect larger than the bounds ends up
        // filling them.
        float width = Math.min(rect.width(), bounds.width());
        float height = Math.min(rect.top - rect.bottom, bounds.top - bounds.bottom);
        // For example, with bounds left 0, top 100, right 100, bottom 0 and a rect 90, 50, 120,
        // 30, width 30 and height 20 stay, left becomes 70 and top stays 50.
        float left = MathUtils.clamp(rect.left, bounds.left, bounds.right - width);
        float top = MathUtils.clamp(rect.top, bounds.bottom + height, bounds.top);
        rect.set(left, top, left + width, top - height);
    }

    @NonNull
    public static Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        // A bitmap drawable hands back its own bitmap, not a copy, so changes to the result show
        // in the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is forced to at least 1
        // pixel, since a bitmap needs a positive size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @NonNull
    public static PointF getRectCenter(@NonNull RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    /** The colour with its red, green and blue inverted; alpha stays. */
    @ColorInt
    public static int invertColor(@ColorInt int color) {
        return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    /** The colour as a page shows it with the given rendering options. */
    @ColorInt
    public static int transformColor(@ColorInt int color, boolean toGrayscale, boolean invertColors) {
        int result = color;
        if (toGrayscale) {
            // Weighted luminance: pure red gives round(0.299 × 255) = 76, and inverting after that
            // gives 179.
            int luminance = Math.round(0.299f * Color.red(result) + 0.587f * Color.green(result) + 0.114f * Color.blue(result));
            result = Color.argb(Color.alpha(result), luminance, luminance, luminance);
        }
        return invertColors ? invertColor(result) : result;
    }

    /** Sets dst to src transformed by the matrix. */
    public static void transformPath(@NonNull Path src, @NonNull Path dst, @NonNull Matrix matrix) {
        // src itself is left as it was.
        src.transform(matrix, dst);
    }
}
