/*
 * Draws a list of colours as filled circles in a grid of square cells and reports which cell a tap
 * lands on. The column count is the width divided by the cell size. onMeasure computes it from the
 * measure spec to size the height, while onDraw and onTouchEvent compute it from getWidth, so
 * drawing and hit-testing agree once the view is laid out. A tap stores the colour as selected,
 * redraws, then calls the listener. The two setters change only what the next draw shows.
 */
package com.pspdfkit.internal.views.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/** Round colour buttons in rows; a tap picks a colour, and the selected one can be ringed. */
@SuppressLint("ViewConstructor")
public class ColorPickerView extends View {

    /** Told the colour that was tapped. */
    public interface OnColorPickedListener {
        void onColorPicked(@NonNull ColorPickerView colorPickerView, @ColorInt int color);
    }

    private static final int ITEM_SIZE_DP = 40;
    private static final int ITEM_PADDING_DP = 6;

    /**
     * Own copy, so later changes to the list passed in don't alter the grid.
     */
    @NonNull private final List<Integer> colors;
    private boolean showSelectionIndicator;
    /**
     * Null until a colour is set. It is compared by value, so every equal colour in the list gets
     * a ring.
     */
    @Nullable private Integer selectedColor;
    @Nullable private OnColorPickedListener listener;

    private final int itemSize;
    private final int itemPadding;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(@NonNull Context context, @NonNull List<Integer> colors, boolean showSelectionIndicator) {
        super(context);
        this.colors = new ArrayList<>(colors);
        this.showSelectionIndicator = showSelectionIndicator;
        itemSize = ViewUtils.dpToPx(context, ITEM_SIZE_DP);
        itemPadding = ViewUtils.dpToPx(context, ITEM_PADDING_DP);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is half the padding thick and drawn at the fill radius plus half the padding,
        // so the ring lies in the gap between the circle and the cell edge.
        ringPaint.setStrokeWidth(itemPadding / 2f);
        ringPaint.setColor(Color.GRAY);
    }

    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        invalidate();
    }

    public void setShowSelectionIndicator(boolean showSelectionIndicator) {
        this.showSelectionIndicator = showSelectionIndicator;
        invalidate();
    }

    public void setOnColorPickedListener(@Nullable OnColorPickedListener listener) {
        this.listener = listener;
    }

    private int getColumnCount() {
        // At least one column, so a view narrower than one cell, or not yet laid out with width 0,
        // never divides by zero.
        return Math.max(1, getWidth() / itemSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int columns = Math.max(1, width / itemSize);
        // Ceiling division, for example 7 colours in 3 columns give (7 + 2) / 3 = 3 rows; the
        // height is rows times the cell size, bounded by the parent's spec.
        final int rows = (colors.size() + columns - 1) / columns;
        setMeasuredDimension(width, resolveSize(rows * itemSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        final int columns = getColumnCount();
        // With 40 dp cells and 6 dp padding the circle radius is 14 dp.
        final float radius = itemSize / 2f - itemPadding;
        for (int i = 0; i < colors.size(); i++) {
            // Cells fill row by row, so index 4 in 3 columns is column 1, row 1, centred 1.5 cells
            // right and 1.5 cells down.
            final float cx = (i % columns) * itemSize + itemSize / 2f;
            final float cy = (i / columns) * itemSize + itemSize / 2f;
            fillPaint.setColor(colors.get(i));
            canvas.drawCircle(cx, cy, radius, fillPaint);
            if (showSelectionIndicator && selectedColor != null && selectedColor.equals(colors.get(i))) {
                canvas.drawCircle(cx, cy, radius + itemPadding / 2f, ringPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Claiming the down keeps the rest of the gesture, up to the up event, coming to this
            // view.
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Example with 3 columns and 40 px cells: an up at (90, 50) gives row 1 and column 2, so
        // index 1 * 3 + 2 = 5.
        final int index = (int) (event.getY() / itemSize) * getColumnCount() + (int) (event.getX() / itemSize);
        // Truncation maps small negative coordinates to 0, hence the explicit sign checks. Touches
        // right of the last full column or in empty cells of the last row are also rejected, and
        // the selection stays as it was.
        if (event.getX() < 0 || event.getY() < 0 || event.getX() >= getColumnCount() * itemSize || index >= colors.size()) {
            return false;
        }
        final int color = colors.get(index);
        setSelectedColor(color);
        if (listener != null) {
            listener.onColorPicked(this, color);
        }
        return true;
    }
}
