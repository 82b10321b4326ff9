/*
 * Models a redaction mark over a list of rectangles. Its overlay text, repeat flag and outline
 * colour are entries in the annotation's property map: every getter reads the map and every setter
 * writes it back. When a key is missing, the getters fall back to no text, no repeat and a red
 * outline.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.Color;
import android.graphics.RectF;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import java.util.List;

/** Marks content for redaction: it is removed when redactions are applied. */
public class RedactionAnnotation extends BaseRectsAnnotation {
    public RedactionAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public RedactionAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.REDACT;
    }

    /** The text shown over the redacted area. */
    @Nullable
    public String getOverlayText() {
        // Reads the map directly with no fallback, so callers must be ready for null.
        return getProperties().getString(OVERLAY_TEXT);
    }

    public void setOverlayText(@Nullable String overlayText) {
        getProperties().put(OVERLAY_TEXT, overlayText);
    }

    /** The same as {@link #shouldRepeatOverlayText()}. */
    public boolean getRepeatOverlayText() {
        // Delegates to shouldRepeatOverlayText, so both names always give the same answer.
        return shouldRepeatOverlayText();
    }

    public boolean shouldRepeatOverlayText() {
        // An annotation whose map has no REPEAT_OVERLAY_TEXT entry reports false.
        return getProperties().getBoolean(REPEAT_OVERLAY_TEXT, false);
    }

    public void setRepeatOverlayText(boolean repeat) {
        getProperties().put(REPEAT_OVERLAY_TEXT, repeat);
    }

    /** The colour of the marked area's outline before redactions are applied. */
    @ColorInt
    public int getOutlineColor() {
        // Falls back to Color.RED when no OUTLINE_COLOR is stored, so a new redaction shows a red
        // outline until a colour is set.
        return getProperties().getInteger(OUTLINE_COLOR, Color.RED);
    }

    public void setOutlineColor(@ColorInt int color) {
        getProperties().put(OUTLINE_COLOR, color);
    }
}
