/*
 * Models a text box annotation: contents, font, size, alignment and intent sit in the property
 * map, and a callout adds three points and a line end. Geometry has two boxes: the content box is
 * the unrotated text area, and the bounding box can be recomputed to enclose that box once
 * rotated. Enum settings are stored as ordinals and read back through values(), so each enum's
 * order must match what is stored.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.utils.EdgeInsets;

import java.util.ArrayList;
import java.util.List;

/** Text in a box on the page; a callout also points at something with a line. */
public class FreeTextAnnotation extends Annotation {

    /** What the free text is meant as. */
    public enum FreeTextAnnotationIntent {
        FREE_TEXT,
        FREE_TEXT_CALLOUT,
        FREE_TEXT_TYPE_WRITER
    }

    /** How the lines of text are aligned. */
    public enum FreeTextTextJustification {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Sets the bounding box before the contents, and leaves the content box unset, so
     * getContentSize returns this bounding box until one is set.
     */
    public FreeTextAnnotation(int pageIndex, @NonNull RectF boundingBox, @NonNull String contents) {
        super(pageIndex);
        setBoundingBox(boundingBox);
        setContents(contents);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public FreeTextAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    public float getTextSize() {
        return getProperties().getFloat(FONT_SIZE, 18f);
    }

    public void setTextSize(float textSize) {
        getProperties().put(FONT_SIZE, textSize);
    }

    @Nullable
    public String getFontName() {
        return getProperties().getString(FONT_NAME);
    }

    public void setFontName(@Nullable String fontName) {
        getProperties().put(FONT_NAME, fontName);
    }

    @NonNull
    public FreeTextAnnotationIntent getIntent() {
        // Reads ordinal 0 (FREE_TEXT) when no intent is stored.
        return FreeTextAnnotationIntent.values()[getProperties().getInteger(FREETEXT_INTENT, 0)];
    }

    public void setIntent(@NonNull FreeTextAnnotationIntent intent) {
        getProperties().put(FREETEXT_INTENT, intent.ordinal());
    }

    @NonNull
    public FreeTextTextJustification getTextJustification() {
        // Justification is stored as a Byte, not as an Integer like the other enums; null yields
        // LEFT.
        Byte justification = getProperties().get(TEXT_JUSTIFICATION, Byte.class);
        return FreeTextTextJustification.values()[justification == null ? 0 : justification];
    }

    public void setTextJustification(@NonNull FreeTextTextJustification justification) {
        getProperties().put(TEXT_JUSTIFICATION, (byte) justification.ordinal());
    }

    @NonNull
    public VerticalTextAlignment getVerticalTextAlignment() {
        return VerticalTextAlignment.values()[getProperties().getInteger(VERTICAL_TEXT_ALIGNMENT, 0)];
    }

    public void setVerticalTextAlignment(@NonNull VerticalTextAlignment alignment) {
        getProperties().put(VERTICAL_TEXT_ALIGNMENT, alignment.ordinal());
    }

    /** The callout line's points: its end (where it points), its knee and its start at the text box. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<PointF> getCallOutPoints() {
        List<PointF> points = getProperties().get(CALLOUT_POINTS, List.class);
        List<PointF> copy = new ArrayList<>();
        if (points != null) for (PointF point : points) copy.add(new PointF(point.x, point.y));
        return copy;
    }

    /**
     * Copies each point, so later changes to the caller's list or points leave the annotation
     * untouched; the bounding box is not changed here.
     */
    public void setCallOutPoints(@NonNull List<PointF> points) {
        List<PointF> copy = new ArrayList<>();
        for (PointF point : points) copy.add(new PointF(point.x, point.y));
        getProperties().put(CALLOUT_POINTS, copy);
    }

    /** The glyph at the pointing end of the callout line. */
    @NonNull
    public LineEndType getLineEnd() {
        // Uses the same LINE_END_START key that BaseLineAnnotation uses for a line's start glyph,
        // and yields NONE when absent.
        return LineEndType.values()[getProperties().getInteger(LINE_END_START, 0)];
    }

    public void setLineEnd(@NonNull LineEndType lineEnd) {
        getProperties().put(LINE_END_START, lineEnd.ordinal());
    }

    /** Distances of the text box from the bounding box's edges (a callout's box is smaller than its bounding box). */
    @NonNull
    public EdgeInsets getTextInsets() {
        return getProperties().get(TEXT_INSETS, EdgeInsets.class, new EdgeInsets(0, 0, 0, 0));
    }

    public void setTextInsets(@NonNull EdgeInsets insets) {
        getProperties().put(TEXT_INSETS, insets);
    }

    /** The unrotated box of the text, centred like the bounding box. */
    @NonNull
    public RectF getContentSize() {
        RectF content = getProperties().get(CONTENT_SIZE, RectF.class);
        // Without a stored content box the bounding box is returned; a stored one is copied, so
        // callers cannot change it through the result.
        return content == null ? getBoundingBox() : new RectF(content);
    }

    /**
     * Sets the unrotated box of the text; with adjustBoundingBox the bounding box becomes the box
     * that holds it rotated.
     */
    public void setContentSize(@NonNull RectF contentSize, boolean adjustBoundingBox) {
        getProperties().put(CONTENT_SIZE, new RectF(contentSize));
        // Without the flag only the content box changes, and the bounding box is not recomputed to
        // enclose the rotated text.
        if (adjustBoundingBox) adjustBoundsForRotation();
    }

    /** Makes the bounding box the box that holds the content box rotated by the rotation. */
    public void adjustBoundsForRotation() {
        RectF content = getContentSize();
        Matrix rotation = new Matrix();
        // Rotates by the negated rotation about the content box's centre, so the result stays
        // centred on the text.
        rotation.setRotate(-getRotation(), content.centerX(), content.centerY());
        // The corners are x,y pairs in this order: top-left, top-right, bottom-right, bottom-left.
        float[] corners = {content.left, content.top, content.right, content.top, content.right, content.bottom, content.left, content.bottom};
        rotation.mapPoints(corners);
        // Starts from the first mapped corner and widens to each of the other three, keeping top
        // as the largest y, as PDF boxes do.
        RectF bounds = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            // For example, a content box of left 0, top 100, right 200, bottom 0 turned 90 degrees
            // about (100,50) spans x 50 to 150 and y -50 to 150, giving a box of 50, 150, 150,
            // -50.
            bounds.set(Math.min(bounds.left, corners[i]), Math.max(bounds.top, corners[i + 1]),
                Math.max(bounds.right, corners[i]), Math.min(bounds.bottom, corners[i + 1]));
        }
        setBoundingBox(bounds);
    }
}
