/*
 * Models a stamp, placed by page and bounding box with a title or wrapped from engine properties.
 * The title and subtitle are plain strings in the property map. The image is kept there as PNG
 * bytes. The object also caches the decoded Bitmap together with the byte array it came from, so
 * getBitmap decodes again only when the map hands back a different array. setBitmap updates the
 * cache and the map in one step.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.io.ByteArrayOutputStream;

/** A stamp: a title (and subtitle) in a frame, such as "Approved". */
public class StampAnnotation extends Annotation {

    public StampAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable String title) {
        super(pageIndex);
        setBoundingBox(boundingBox);
        // The title may be null, for stamps that show only an image.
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

    /** The image the stamp shows, decoded from its PNG bytes (which the engine keeps) when they change. */
    @Nullable private Bitmap bitmap;
    /**
     * The array the cached bitmap was decoded from. getBitmap compares it with the map's array by
     * reference to tell whether the cache is still current.
     */
    @Nullable private byte[] bitmapData;

    /** Whether the stamp shows an image rather than a title. */
    public boolean hasBitmap() {
        // Checks only that the key is present; the bytes are not decoded.
        return getProperties().containsKey(STAMP_IMAGE);
    }

    @Nullable
    public Bitmap getBitmap() {
        byte[] data = getProperties().get(STAMP_IMAGE, byte[].class);
        // The comparison is by reference, not content. The same array object keeps the cached
        // bitmap, and any other array is decoded again, even one with equal bytes.
        if (data != bitmapData) {
            bitmapData = data;
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so unreadable
            // data gives null just as missing data does.
            bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on fidelity. A null bitmap
        // leaves the stream empty and unused.
        if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, data);
        this.bitmap = bitmap;
        // The same array goes into both the cache and the map, so the next getBitmap finds the
        // same reference and skips decoding.
        bitmapData = bitmap == null ? null : data.toByteArray();
        getProperties().put(STAMP_IMAGE, bitmapData);
    }
}
