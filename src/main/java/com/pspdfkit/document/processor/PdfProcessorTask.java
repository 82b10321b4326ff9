/*
 * Builder that records document changes as deferred steps and replays them, in the order they were
 * added, onto a fresh native configuration each time toNativeConfiguration is called. Every
 * builder method appends a step and returns this, so calls chain; PdfProcessor then writes the
 * configured document.
 */
package com.pspdfkit.document.processor;

import android.graphics.Matrix;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.internal.jni.NativeProcessorConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** What {@link PdfProcessor} makes of a document: the changes to its pages, applied in the order given. */
public final class PdfProcessorTask {
    /** What becomes of the annotations in the written document. */
    public enum AnnotationProcessingMode {
        /** They stay annotations. */
        KEEP,
        /** They are drawn into the pages' content and are no longer annotations. */
        FLATTEN,
        /** They are left out. */
        DELETE
    }

    /**
     * A step that adds one change to the configuration; it may throw IOException, as opening a
     * merged document can.
     */
    private interface Change {
        void addTo(@NonNull NativeProcessorConfiguration configuration) throws IOException;
    }

    @NonNull private final InternalPdfDocument document;
    @NonNull private final List<Change> changes = new ArrayList<>();

    private PdfProcessorTask(@NonNull InternalPdfDocument document) {
        this.document = document;
    }

    /** A task that writes the document as it is, before changes are added. */
    @NonNull
    public static PdfProcessorTask fromDocument(@NonNull PdfDocument document) {
        // Only the library's own document implementation can be processed; any other PdfDocument
        // makes this cast throw ClassCastException.
        return new PdfProcessorTask((InternalPdfDocument) document);
    }

    /** Draws the other page over the page at {@code pageIndex}, mixing their colours with the blend mode. */
    @NonNull
    public PdfProcessorTask mergePage(@NonNull PagePdf pagePdf, int pageIndex, @NonNull BlendMode blendMode) {
        changes.add(configuration -> {
            // The other document is opened when the configuration is built, not when mergePage is
            // called, so each build opens it again.
            InternalPdfDocument other = (InternalPdfDocument) PdfDocumentLoader.openDocument(pagePdf.getContext(), pagePdf.getDocumentUri());
            float[] values = new float[9];
            pagePdf.getTransform().getValues(values);
            // Android's Matrix stores a 3×3 matrix row by row, and these six values are reordered
            // into the PDF order a, b, c, d, e, f. A translation by (10, 20) gives [1, 0, 0, 1,
            // 10, 20].
            configuration.mergePage(other.getNativeDocument(), pagePdf.getPageIndex(), pageIndex,
                new float[] {values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y], values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y],
                    values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]},
                blendMode);
        });
        return this;
    }

    /** Draws all lines of the page's content in the colour. */
    @NonNull
    public PdfProcessorTask changeStrokeColorOnPage(int pageIndex, @ColorInt int color) {
        changes.add(configuration -> configuration.changeStrokeColorOnPage(pageIndex, color));
        return this;
    }

    /** Keeps, flattens or deletes all annotations of the document. */
    @NonNull
    public PdfProcessorTask changeAllAnnotations(@NonNull AnnotationProcessingMode mode) {
        // KEEP adds no step, so the annotations are written unchanged.
        if (mode != AnnotationProcessingMode.KEEP) {
            // True asks the processor to flatten the annotations, false to delete them.
            changes.add(configuration -> configuration.processAllAnnotations(mode == AnnotationProcessingMode.FLATTEN));
        }
        return this;
    }

    /** Leaves the pages out of the written document. */
    @NonNull
    public PdfProcessorTask removePages(@NonNull Set<Integer> pageIndexes) {
        // The set is read when the configuration is built, so changes made to it before then take
        // effect.
        changes.add(configuration -> configuration.removePages(pageIndexes));
        return this;
    }

    /** Removes the content under the document's redaction annotations, covers their areas and removes them. */
    @NonNull
    public PdfProcessorTask applyRedactions() {
        changes.add(NativeProcessorConfiguration::applyRedactions);
        return this;
    }

    @NonNull
    InternalPdfDocument getDocument() {
        return document;
    }

    @NonNull
    NativeProcessorConfiguration toNativeConfiguration() throws IOException {
        // A new configuration on each call keeps the recorded steps reusable; an IOException from
        // any step stops the build and propagates.
        NativeProcessorConfiguration configuration = NativeProcessorConfiguration.create(document.getNativeDocument());
        for (Change change : changes) change.addTo(configuration);
        return configuration;
    }
}
