package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** A stamp: a title (and subtitle) in a frame, such as "Approved". */
public class StampAnnotation extends Annotation {

    public StampAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable String title) {
        super(pageIndex);
        setBoundingBox(boundingBox);
        setTitle(title);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public StampAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STAMP;
    }

    @Nullable
    public String getTitle() {
        return getProperties().getString(STAMP_TITLE);
    }

    public void setTitle(@Nullable String title) {
        getProperties().put(STAMP_TITLE, title);
    }

    @Nullable
    public String getSubtitle() {
        return getProperties().getString(STAMP_SUBTITLE);
    }

    public void setSubtitle(@Nullable String subtitle) {
        getProperties().put(STAMP_SUBTITLE, subtitle);
    }

    /** The image the stamp shows; it is kept with this object only (the engine keeps no stamp images). */
    @Nullable private Bitmap bitmap;

    /** Whether the stamp shows an image rather than a title. */
    public boolean hasBitmap() {
        return bitmap != null;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
