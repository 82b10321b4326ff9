/*
 * Combines an optional undo icon and an optional redo icon into one drawable. The constructor
 * loads each icon only when its flag is set, and keeps a mutated copy so that alpha and tint
 * changes made here don't spread to other users of the same resource. When both icons exist,
 * setBounds places undo at its intrinsic size in the top-left corner and shrinks redo to half size
 * in the bottom-right corner. A single icon fills the bounds. Tint and color filter calls are
 * forwarded to whichever icons exist.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class UndoRedoDrawable extends Drawable {
    private Drawable undoDrawable;
    private Drawable redoDrawable;

    public UndoRedoDrawable(final Context context,
                            final boolean hasUndo,
                            final boolean hasRedo,
                            final int undoDrawableResId,
                            final int redoDrawableResId) {

        if (hasUndo) {
            final Drawable drawable = AppCompatResources.getDrawable(context, undoDrawableResId );
            if ( drawable != null ) {
                // If loading returns null, the field stays null and every method skips this icon.
                undoDrawable = drawable.mutate();
            }
        }

        if (hasRedo) {
            final Drawable drawable = AppCompatResources.getDrawable(context, redoDrawableResId );
            if ( drawable != null ) {
                redoDrawable = drawable.mutate();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws whichever icons exist, using the bounds and size computed for them.
        if (undoDrawable != null) {
            undoDrawable.draw(canvas);
        }
        if (redoDrawable != null) {
            // Redo is drawn after undo, so the redo badge covers the undo icon where the two
            // overlap.
            redoDrawable.draw(canvas);
        }
    }

    public int getIntrinsicHeight() {
        if (undoDrawable != null) {
            int height = undoDrawable.getIntrinsicHeight();
            if (redoDrawable != null) {
                // Only a quarter of the redo height is added because redo is drawn at half size
                // and overhangs the undo icon by half of that. Two 24px icons give a height of 30.
                height += (redoDrawable.getIntrinsicHeight() / 4);
            }
            return height;
        } else if (redoDrawable != null) {
            return redoDrawable.getIntrinsicHeight();
        }

        // With neither icon present, this falls back to the Drawable default of -1, which means no
        // intrinsic size.
        return super.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        if (undoDrawable != null) {
            int width = undoDrawable.getIntrinsicWidth();
            if (redoDrawable != null) {
                width += (redoDrawable.getIntrinsicWidth() / 4);
            }
            return width;
        } else if (redoDrawable != null) {
            return redoDrawable.getIntrinsicWidth();
        }

        return super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Not implemented.
    }

    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        if (undoDrawable != null && redoDrawable != null) {
            undoDrawable.setBounds(left, top, left + undoDrawable.getIntrinsicWidth(), top + undoDrawable.getIntrinsicHeight());
            // For example, two 24px icons with bounds 0,0,30,30 put undo at 0,0,24,24 and redo at
            // 18,18,30,30. The redo icon is then a 12-pixel square overlapping the undo icon's
            // corner.
            redoDrawable.setBounds(right - (redoDrawable.getIntrinsicWidth() / 2), bottom - redoDrawable.getIntrinsicHeight() / 2, right, bottom);
        } else if (undoDrawable != null) {
            // A lone icon is stretched to the full bounds, not kept at its intrinsic size.
            undoDrawable.setBounds(left, top, right, bottom);
        } else if (redoDrawable != null) {
            redoDrawable.setBounds(left, top, right, bottom);
        }
    }

    public void setColorFilter(ColorFilter colorFilter) {
        if (undoDrawable != null) {
            undoDrawable.setColorFilter(colorFilter);
        }
        if (redoDrawable != null) {
            redoDrawable.setColorFilter(colorFilter);
        }
    }

    public void setRedoEnabled(final boolean enabled) {
        if (redoDrawable != null) {
            // An alpha of 128 is about half opacity and dims the icon while it is disabled. The
            // redraw request makes the change visible.
            redoDrawable.setAlpha((enabled) ? 255 : 128);
            invalidateSelf();
        }
    }

    @Override
    public void setTint(final int tintColor) {
        if (undoDrawable != null) {
            undoDrawable.setTint(tintColor);
        }
        if (redoDrawable != null) {
            redoDrawable.setTint(tintColor);
        }
    }

    @Override
    public void setTintList(final ColorStateList tint) {
        if (undoDrawable != null) {
            undoDrawable.setTintList(tint);
        }
        if (redoDrawable != null) {
            redoDrawable.setTintList(tint);
        }
    }

    @Override
    public void setTintMode(final PorterDuff.Mode tintMode) {
        if (undoDrawable != null) {
            undoDrawable.setTintMode(tintMode);
        }
        if (redoDrawable != null) {
            redoDrawable.setTintMode(tintMode);
        }
    }

    public void setUndoEnabled(final boolean enabled) {
        if (undoDrawable != null) {
            // This dims undo in the same way as setRedoEnabled dims redo. If the icon is absent,
            // nothing happens and no redraw is requested.
            undoDrawable.setAlpha((enabled) ? 255 : 128);
            invalidateSelf();
        }
    }
}
