package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.Color;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.annotations.measurements.MeasurementInfo;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.annotations.InternalAnnotation;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * An annotation on a page of a PDF document. Its values live in a property map; an annotation added
 * to a document (attached) writes its changes to the engine when it is synchronized.
 */
public abstract class Annotation {

    @NonNull private final InternalAnnotation internal;
    @Nullable private AppearanceStreamGenerator appearanceStreamGenerator;

    /** A new annotation for the given page. */
    protected Annotation(int pageIndex) {
        AnnotationPropertyMap properties = new AnnotationPropertyMap();
        internal = new InternalAnnotation(this, properties);
        properties.put(TYPE, getType().ordinal());
        properties.put(PAGE_INDEX, pageIndex);
        properties.put(UUID, java.util.UUID.randomUUID().toString());
        properties.put(CREATION_DATE, new Date());
    }

    /** An annotation with the given properties, as the engine holds them. */
    protected Annotation(@NonNull AnnotationPropertyMap properties) {
        internal = new InternalAnnotation(this, properties);
    }

    @NonNull
    public abstract AnnotationType getType();

    /** The SDK's own side of this annotation. */
    @NonNull
    public InternalAnnotation getInternal() {
        return internal;
    }

    @NonNull
    protected AnnotationPropertyMap getProperties() {
        return internal.getProperties();
    }

    public int getPageIndex() {
        return getProperties().getInteger(PAGE_INDEX, -1);
    }

    /** The PDF object number, or {@link Integer#MIN_VALUE} before the annotation is saved to a page. */
    public int getObjectNumber() {
        return getProperties().getInteger(OBJECT_NUMBER, Integer.MIN_VALUE);
    }

    /** Whether the annotation belongs to a page of a document. */
    public boolean isAttached() {
        return internal.getNativeAnnotation() != null;
    }

    @NonNull
    public RectF getBoundingBox() {
        return getBoundingBox(new RectF());
    }

    /** Copies the bounding box (PDF coordinates, top above bottom) into the given rect and returns it. */
    @NonNull
    public RectF getBoundingBox(@NonNull RectF outRect) {
        RectF box = getProperties().get(BOUNDING_BOX, RectF.class);
        if (box == null) outRect.setEmpty();
        else outRect.set(box);
        return outRect;
    }

    public void setBoundingBox(@NonNull RectF boundingBox) {
        getProperties().put(BOUNDING_BOX, new RectF(boundingBox));
    }

    @Nullable
    public String getName() {
        return getProperties().getString(NAME);
    }

    public void setName(@Nullable String name) {
        getProperties().put(NAME, name);
    }

    @Nullable
    public String getContents() {
        return getProperties().getString(CONTENTS);
    }

    public void setContents(@Nullable String contents) {
        getProperties().put(CONTENTS, contents);
    }

    @Nullable
    public String getCreator() {
        return getProperties().getString(CREATOR);
    }

    public void setCreator(@Nullable String creator) {
        getProperties().put(CREATOR, creator);
    }

    @Nullable
    public Date getCreatedDate() {
        return getProperties().getDate(CREATION_DATE);
    }

    @Nullable
    public Date getModifiedDate() {
        return getProperties().getDate(MODIFICATION_DATE);
    }

    @ColorInt
    public int getColor() {
        return getProperties().getInteger(COLOR, Color.TRANSPARENT);
    }

    public void setColor(@ColorInt int color) {
        getProperties().put(COLOR, color);
    }

    @ColorInt
    public int getFillColor() {
        return getProperties().getInteger(FILL_COLOR, Color.TRANSPARENT);
    }

    public void setFillColor(@ColorInt int color) {
        getProperties().put(FILL_COLOR, color);
    }

    /** Opacity from 0 to 1. */
    public float getAlpha() {
        return getProperties().getFloat(ALPHA, 1f);
    }

    public void setAlpha(float alpha) {
        getProperties().put(ALPHA, alpha);
    }

    public float getBorderWidth() {
        return getProperties().getFloat(BORDER_WIDTH, 1f);
    }

    public void setBorderWidth(float width) {
        getProperties().put(BORDER_WIDTH, width);
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return BorderStyle.values()[getProperties().getInteger(BORDER_STYLE, BorderStyle.SOLID.ordinal())];
    }

    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        getProperties().put(BORDER_STYLE, borderStyle.ordinal());
    }

    /** Lengths of the dashes and gaps of a dashed border; empty for none. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<Integer> getBorderDashArray() {
        List<Integer> dashes = getProperties().get(BORDER_DASH_ARRAY, List.class);
        return dashes == null ? Collections.emptyList() : Collections.unmodifiableList(dashes);
    }

    public void setBorderDashArray(@Nullable List<Integer> dashArray) {
        getProperties().put(BORDER_DASH_ARRAY, dashArray == null ? null : new java.util.ArrayList<>(dashArray));
    }

    @NonNull
    public BorderEffect getBorderEffect() {
        return BorderEffect.values()[getProperties().getInteger(BORDER_EFFECT, BorderEffect.NO_EFFECT.ordinal())];
    }

    public void setBorderEffect(@NonNull BorderEffect borderEffect) {
        getProperties().put(BORDER_EFFECT, borderEffect.ordinal());
    }

    public float getBorderEffectIntensity() {
        return getProperties().getFloat(BORDER_EFFECT_INTENSITY, 0f);
    }

    public void setBorderEffectIntensity(float intensity) {
        getProperties().put(BORDER_EFFECT_INTENSITY, intensity);
    }

    @NonNull
    public BlendMode getBlendMode() {
        return BlendMode.values()[getProperties().getInteger(BLEND_MODE, BlendMode.NORMAL.ordinal())];
    }

    public void setBlendMode(@NonNull BlendMode blendMode) {
        getProperties().put(BLEND_MODE, blendMode.ordinal());
    }

    @NonNull
    public EnumSet<AnnotationFlags> getFlags() {
        int bits = getProperties().getInteger(FLAGS, 1 << AnnotationFlags.PRINT.ordinal());
        EnumSet<AnnotationFlags> flags = EnumSet.noneOf(AnnotationFlags.class);
        for (AnnotationFlags flag : AnnotationFlags.values()) {
            if ((bits & (1 << flag.ordinal())) != 0) flags.add(flag);
        }
        return flags;
    }

    public void setFlags(@NonNull EnumSet<AnnotationFlags> flags) {
        int bits = 0;
        for (AnnotationFlags flag : flags) bits |= 1 << flag.ordinal();
        getProperties().put(FLAGS, bits);
    }

    public boolean hasFlag(@NonNull AnnotationFlags flag) {
        return getFlags().contains(flag);
    }

    /** Whether the annotation can't be deleted or changed (other than its contents). */
    public boolean isLocked() {
        return hasFlag(AnnotationFlags.LOCKED);
    }

    /** Whether the annotation's contents can't be changed. */
    public boolean hasLockedContents() {
        return hasFlag(AnnotationFlags.LOCKEDCONTENTS);
    }

    /** The id of the group that the annotation is selected and moved with, or null. */
    @Nullable
    public String getGroup() {
        return getProperties().getString(GROUP);
    }

    public void setGroup(@Nullable String group) {
        getProperties().put(GROUP, group);
    }

    /** A new, unique group id. */
    @NonNull
    public static String makeNewGroupId() {
        return java.util.UUID.randomUUID().toString();
    }

    /** Rotation of the annotation's contents, in degrees. */
    public int getRotation() {
        return getProperties().getInteger(ROTATION, 0);
    }

    public void setRotation(int rotation) {
        getProperties().put(ROTATION, rotation);
    }

    /** Whether the annotation is a signature: an ink or stamp annotation marked as one. */
    public boolean isSignature() {
        return getProperties().getBoolean(IS_SIGNATURE, false);
    }

    /** Whether the annotation holds a measurement: a scale is set on a measurable shape. */
    public boolean isMeasurement() {
        return false;
    }

    /** The measurement the annotation holds, with its label (the annotation's contents), or null for none. */
    @Nullable
    public MeasurementInfo getMeasurementInfo() {
        final Scale scale = getProperties().get(MEASUREMENT_SCALE, Scale.class);
        if (!isMeasurement() || scale == null) return null;
        return new MeasurementInfo(scale, MeasurementPrecision.values()[getProperties().getInteger(MEASUREMENT_PRECISION, MeasurementPrecision.TWO_DP.ordinal())],
            getContents());
    }

    /** Whether the annotation is a reply to another annotation. */
    public boolean isReply() {
        return getProperties().getString(IN_REPLY_TO) != null;
    }

    /** Whether the user can resize the annotation by its bounding box. */
    public boolean isResizable() {
        return true;
    }

    @Nullable
    public AppearanceStreamGenerator getAppearanceStreamGenerator() {
        return appearanceStreamGenerator;
    }

    public void setAppearanceStreamGenerator(@Nullable AppearanceStreamGenerator generator) {
        this.appearanceStreamGenerator = generator;
    }

    @NonNull
    @Override
    public String toString() {
        final MeasurementInfo measurement = getMeasurementInfo();
        return getClass().getSimpleName() + "{page=" + getPageIndex() + ", box=" + getBoundingBox()
            + (measurement != null ? ", measurement=" + measurement.getLabel() : "") + '}';
    }
}
