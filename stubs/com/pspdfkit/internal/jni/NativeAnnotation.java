// Stand-in for the native PDF engine, which can't be had: an annotation held by the engine. It is
// backed by the PDF annotation dictionary that Apache PDFBox holds; properties that PDF annotations
// don't have are kept beside it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeAnnotation {
    private static final AtomicLong NEXT_IDENTIFIER = new AtomicLong(1);

    private final long identifier = NEXT_IDENTIFIER.getAndIncrement();
    @NonNull final NativeDocument document;
    @NonNull final COSDictionary dictionary;
    @NonNull final Map<Integer, Object> extras = new HashMap<>();
    @Nullable Integer pageIndex;
    @Nullable private NativePlatformAnnotation platformAnnotation;

    NativeAnnotation(@NonNull NativeDocument document, @NonNull COSDictionary dictionary, int pageIndex) {
        this.document = document;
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
        String defaultAppearance;
        synchronized (document) {
            defaultAppearance = dictionary.getString(COSName.DA);
        }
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

    /**
     * The media file that the annotation plays: for a screen annotation the file of the media clip
     * of its rendition action (/A /R /C /D), for a rich media annotation its first asset
     * (/RichMediaContent /Assets); null for others or when the PDF embeds no file there.
     */
    @Nullable
    public NativeEmbeddedFile getMediaFile() {
        synchronized (document) {
            COSBase fileSpecification = null;
            if ("Screen".equals(dictionary.getNameAsString(COSName.SUBTYPE))) {
                COSDictionary action = dictionary.getCOSDictionary(COSName.A);
                COSDictionary rendition = action == null ? null : action.getCOSDictionary(COSName.R);
                COSDictionary clip = rendition == null ? null : rendition.getCOSDictionary(COSName.C);
                fileSpecification = clip == null ? null : clip.getDictionaryObject(COSName.D);
            } else if ("RichMedia".equals(dictionary.getNameAsString(COSName.SUBTYPE))) {
                COSDictionary content = dictionary.getCOSDictionary(COSName.getPDFName("RichMediaContent"));
                COSDictionary assets = content == null ? null : content.getCOSDictionary(COSName.getPDFName("Assets"));
                COSArray names = assets == null ? null : assets.getCOSArray(COSName.NAMES);
                fileSpecification = names == null || names.size() < 2 ? null : names.getObject(1);
            }
            return fileSpecification instanceof COSDictionary
                ? document.embeddedFile(new PDComplexFileSpecification((COSDictionary) fileSpecification))
                : null;
        }
    }

    /**
     * Whether the annotation's media starts when its page is opened or shown: a screen annotation
     * with a rendition action for the page-open or page-visible event (/AA /PO or /PV), a rich media
     * annotation activated on them (/RichMediaSettings /Activation /Condition /PO or /PV).
     */
    public boolean isMediaActivatedWithPage() {
        synchronized (document) {
            if ("Screen".equals(dictionary.getNameAsString(COSName.SUBTYPE))) {
                COSDictionary triggers = dictionary.getCOSDictionary(COSName.AA);
                for (String event : new String[] {"PO", "PV"}) {
                    COSDictionary action = triggers == null ? null : triggers.getCOSDictionary(COSName.getPDFName(event));
                    if (action != null && "Rendition".equals(action.getNameAsString(COSName.S))) return true;
                }
            } else if ("RichMedia".equals(dictionary.getNameAsString(COSName.SUBTYPE))) {
                COSDictionary settings = dictionary.getCOSDictionary(COSName.getPDFName("RichMediaSettings"));
                COSDictionary activation = settings == null ? null : settings.getCOSDictionary(COSName.getPDFName("Activation"));
                String condition = activation == null ? null : activation.getNameAsString(COSName.getPDFName("Condition"));
                return "PO".equals(condition) || "PV".equals(condition);
            }
            return false;
        }
    }

    public void setPlatformAnnotation(@Nullable NativePlatformAnnotation platformAnnotation) {
        this.platformAnnotation = platformAnnotation;
    }

    @Nullable
    public NativePlatformAnnotation getPlatformAnnotation() {
        return platformAnnotation;
    }
}
