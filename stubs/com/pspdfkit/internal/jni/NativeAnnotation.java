// Stand-in for the native PDF engine, which can't be had: an annotation held by the engine. It is
// backed by the PDF annotation dictionary that Apache PDFBox holds; properties that PDF annotations
// don't have are kept beside it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeAnnotation {
    private static final AtomicLong NEXT_IDENTIFIER = new AtomicLong(1);

    private final long identifier = NEXT_IDENTIFIER.getAndIncrement();
    @NonNull final COSDictionary dictionary;
    @NonNull final Map<Integer, Object> extras = new HashMap<>();
    @Nullable Integer pageIndex;
    @Nullable private NativePlatformAnnotation platformAnnotation;

    NativeAnnotation(@NonNull COSDictionary dictionary, int pageIndex) {
        this.dictionary = dictionary;
        this.pageIndex = pageIndex;
    }

    /** Unique among the engine annotations of the process. */
    public long getIdentifier() {
        return identifier;
    }

    @NonNull
    public Long getAnnotationId() {
        return identifier;
    }

    /** The page, or null once the annotation was removed from it. */
    @Nullable
    public Integer getPageIndex() {
        return pageIndex;
    }

    public boolean isAttached() {
        return pageIndex != null;
    }

    /**
     * The height of a line of text as a multiple of the font size: the height of the bounding box
     * of the annotation's standard font (Helvetica when it names none that PDFBox knows).
     */
    public float getLineHeightFactor() {
        String defaultAppearance = dictionary.getString(COSName.DA);
        Standard14Fonts.FontName fontName = Standard14Fonts.FontName.HELVETICA;
        if (defaultAppearance != null) {
            for (String token : defaultAppearance.split("\\s+")) {
                Standard14Fonts.FontName mapped = token.startsWith("/") ? Standard14Fonts.getMappedFontName(token.substring(1)) : null;
                if (mapped != null) fontName = mapped;
            }
        }
        BoundingBox box = Standard14Fonts.getAFM(fontName.getName()).getFontBBox();
        return box == null ? 1f : box.getHeight() / 1000f;
    }

    public void setPlatformAnnotation(@Nullable NativePlatformAnnotation platformAnnotation) {
        this.platformAnnotation = platformAnnotation;
    }

    @Nullable
    public NativePlatformAnnotation getPlatformAnnotation() {
        return platformAnnotation;
    }
}
