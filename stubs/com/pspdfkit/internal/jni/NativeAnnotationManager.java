// Stand-in for the native PDF engine, which can't be had: the annotations of a document, per page,
// read from and written to the PDF's annotation dictionaries through Apache PDFBox.
package com.pspdfkit.internal.jni;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.BOUNDING_BOX;
import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.FONT_NAME;
import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.OBJECT_NUMBER;
import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.PAGE_INDEX;
import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.TYPE;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.internal.annotations.AnnotationPropertyCodec;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.fbs.Property;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.handlers.PDFreeTextAppearanceHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeAnnotationManager {
    @NonNull private final NativeDocument document;
    /** The annotations of each page that was read, bottom first. */
    private final Map<Integer, List<NativeAnnotation>> pages = new HashMap<>();
    /** The PDF object number that the next new annotation gets. */
    private long nextObjectNumber = -1;

    NativeAnnotationManager(@NonNull NativeDocument document) {
        this.document = document;
    }

    /** The annotations of the page, bottom first (pop-ups, which belong to other annotations, left out). */
    @NonNull
    public List<NativeAnnotation> getAnnotations(int pageIndex) {
        synchronized (document) {
            return new ArrayList<>(page(pageIndex));
        }
    }

    @Nullable
    public NativeAnnotation findAnnotation(long identifier) {
        synchronized (document) {
            for (List<NativeAnnotation> annotations : pages.values()) {
                for (NativeAnnotation annotation : annotations) {
                    if (annotation.getIdentifier() == identifier) return annotation;
                }
            }
            return null;
        }
    }

    /** Adds a new annotation of the given type (an ordinal of the SDK's annotation types) on top of the page. */
    @NonNull
    public NativeAnnotation createAnnotation(int pageIndex, int type) {
        synchronized (document) {
            List<NativeAnnotation> annotations = page(pageIndex);
            COSDictionary dictionary = NativeAnnotationPdf.create(type);
            PDPage page = document.pdf().getPage(pageIndex);
            dictionary.setItem(COSName.P, page);
            annots(page).add(dictionary);
            NativeAnnotation annotation = new NativeAnnotation(document, dictionary, pageIndex);
            if (nextObjectNumber < 0) nextObjectNumber = document.pdf().getDocument().getHighestXRefObjectNumber() + 1;
            annotation.extras.put(OBJECT_NUMBER, (int) nextObjectNumber++);
            annotations.add(annotation);
            document.markChanged();
            return annotation;
        }
    }

    public void removeAnnotation(@NonNull NativeAnnotation annotation) {
        synchronized (document) {
            Integer pageIndex = annotation.pageIndex;
            if (pageIndex == null) return;
            page(pageIndex).remove(annotation);
            // The entries of a loaded PDF's /Annots are references to the dictionaries.
            COSArray annots = annots(document.pdf().getPage(pageIndex));
            annots.removeObject(annotation.dictionary);
            // Its pop-up goes with it.
            for (int i = annots.size() - 1; i >= 0; i--) {
                COSBase entry = annots.getObject(i);
                if (entry instanceof COSDictionary && ((COSDictionary) entry).getDictionaryObject(COSName.PARENT) == annotation.dictionary) annots.remove(i);
            }
            annotation.pageIndex = null;
            document.markChanged();
        }
    }

    public int getZIndex(@NonNull NativeAnnotation annotation) {
        synchronized (document) {
            return annotation.pageIndex == null ? -1 : page(annotation.pageIndex).indexOf(annotation);
        }
    }

    /** Moves the annotation to the given position among those of its page, 0 at the bottom. */
    public void moveAnnotation(@NonNull NativeAnnotation annotation, int zIndex) {
        synchronized (document) {
            if (annotation.pageIndex == null) return;
            List<NativeAnnotation> annotations = page(annotation.pageIndex);
            int target = Math.max(0, Math.min(zIndex, annotations.size() - 1));
            annotations.remove(annotation);
            annotations.add(target, annotation);
            COSArray annots = annots(document.pdf().getPage(annotation.pageIndex));
            int index = annots.indexOfObject(annotation.dictionary);
            COSBase entry = index < 0 ? annotation.dictionary : annots.remove(index);
            int before = target + 1 < annotations.size() ? annots.indexOfObject(annotations.get(target + 1).dictionary) : -1;
            if (before < 0) annots.add(entry);
            else annots.add(before, entry);
            document.markChanged();
        }
    }

    /** All properties of the annotation, in the engine's form. */
    @NonNull
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        synchronized (document) {
            Map<Integer, Object> values = NativeAnnotationPdf.read(document.pdf(), annotation.dictionary);
            values.putAll(annotation.extras);
            if (annotation.pageIndex != null) values.put(PAGE_INDEX, annotation.pageIndex);
            FlatBufferBuilder builder = new FlatBufferBuilder();
            int[] offsets = new int[values.size()];
            int i = 0;
            for (Map.Entry<Integer, Object> entry : values.entrySet()) {
                offsets[i++] = AnnotationPropertyCodec.encode(builder, entry.getKey(), entry.getValue());
            }
            builder.finish(AnnotationProperties.createAnnotationProperties(builder, AnnotationProperties.createPropertiesVector(builder, offsets), 0));
            return builder.sizedByteArray();
        }
    }

    /**
     * Writes the updated properties and removes the deleted ones, then draws the annotation's new
     * appearance. Returns the bounding box.
     */
    @Nullable
    public RectF setProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] updated, @NonNull byte[] deleted) {
        synchronized (document) {
            AnnotationProperties updates = AnnotationProperties.getRootAsAnnotationProperties(ByteBuffer.wrap(updated));
            Property property = new Property();
            for (int i = 0; i < updates.propertiesLength(); i++) {
                updates.properties(property, i);
                Object value = AnnotationPropertyCodec.decode(property);
                if (property.key() == TYPE || property.key() == PAGE_INDEX || property.key() == OBJECT_NUMBER) continue;
                if (!NativeAnnotationPdf.write(annotation.dictionary, property.key(), value)) annotation.extras.put(property.key(), value);
            }
            AnnotationProperties deletions = AnnotationProperties.getRootAsAnnotationProperties(ByteBuffer.wrap(deleted));
            for (int i = 0; i < deletions.deletedLength(); i++) {
                int key = deletions.deleted(i);
                if (!NativeAnnotationPdf.write(annotation.dictionary, key, null)) annotation.extras.remove(key);
            }
            annotation.dictionary.removeItem(COSName.AP);
            COSBase rect = annotation.dictionary.getDictionaryObject(COSName.RECT);
            try {
                PDAnnotation pdfAnnotation = PDAnnotation.createAnnotation(annotation.dictionary);
                // PDFBox looks a free text's /DA font up in a form's resources only, else draws Helvetica: a standard font is drawn as named.
                Standard14Fonts.FontName font = pdfAnnotation instanceof PDAnnotationFreeText
                        ? Standard14Fonts.getMappedFontName((String) NativeAnnotationPdf.read(document.pdf(), annotation.dictionary).get(FONT_NAME)) : null;
                if (font != null) ((PDAnnotationFreeText) pdfAnnotation).setCustomAppearanceHandler(new PDFreeTextAppearanceHandler(pdfAnnotation, document.pdf()) {
                    @Override
                    protected PDFont getDefaultFont() {
                        return new PDType1Font(font);
                    }
                });
                pdfAnnotation.constructAppearances(document.pdf());
            } catch (IOException | RuntimeException e) {
                // PDFBox draws no appearance of its own for this kind of annotation.
            }
            // The SDK's bounding box stays; the appearance is drawn into it.
            annotation.dictionary.setItem(COSName.RECT, rect);
            NativeAnnotationPdf.constructStampAppearance(document.pdf(), annotation.dictionary);
            document.markChanged();
            return (RectF) NativeAnnotationPdf.read(document.pdf(), annotation.dictionary).get(BOUNDING_BOX);
        }
    }

    @NonNull
    private List<NativeAnnotation> page(int pageIndex) {
        List<NativeAnnotation> annotations = pages.get(pageIndex);
        if (annotations == null) {
            annotations = new ArrayList<>();
            COSArray annots = annots(document.pdf().getPage(pageIndex));
            for (int i = 0; i < annots.size(); i++) {
                COSBase entry = annots.getObject(i);
                if (entry instanceof COSDictionary && !"Popup".equals(((COSDictionary) entry).getNameAsString(COSName.SUBTYPE))) {
                    NativeAnnotationPdf.constructStampAppearance(document.pdf(), (COSDictionary) entry);
                    NativeAnnotation annotation = new NativeAnnotation(document, (COSDictionary) entry, pageIndex);
                    Integer objectNumber = NativeAnnotationPdf.objectNumberOf(annots.get(i));
                    if (objectNumber != null) annotation.extras.put(OBJECT_NUMBER, objectNumber);
                    annotations.add(annotation);
                }
            }
            pages.put(pageIndex, annotations);
        }
        return annotations;
    }

    @NonNull
    private static COSArray annots(@NonNull PDPage page) {
        COSArray annots = page.getCOSObject().getCOSArray(COSName.ANNOTS);
        if (annots == null) {
            annots = new COSArray();
            page.getCOSObject().setItem(COSName.ANNOTS, annots);
        }
        return annots;
    }
}
