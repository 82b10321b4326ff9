// Stand-in for the native PDF engine, which can't be had: the changes that the engine's processor
// makes to a copy of a document, done with Apache PDFBox (pages of other PDFs drawn over pages as
// form XObjects with a blend mode, stroke colours rewritten in the pages' content streams).
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.BlendMode;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeProcessorConfiguration {
    private interface Change {
        void applyTo(@NonNull PDDocument pdf) throws IOException;
    }

    /** Operators that set the stroke colour: gray, RGB and CMYK. */
    private static final List<String> STROKE_COLOR_OPERATORS = Arrays.asList("G", "RG", "K");

    @NonNull final NativeDocument source;
    @NonNull private final List<Change> changes = new ArrayList<>();

    private NativeProcessorConfiguration(@NonNull NativeDocument source) {
        this.source = source;
    }

    @NonNull
    public static NativeProcessorConfiguration create(@NonNull NativeDocument source) {
        return new NativeProcessorConfiguration(source);
    }

    /**
     * Draws the other document's page over the page, transformed by the PDF matrix [a b c d e f] and mixed
     * with the blend mode.
     */
    public void mergePage(@NonNull NativeDocument other, int otherPageIndex, int pageIndex, @NonNull float[] matrix,
                          @NonNull BlendMode blendMode) {
        changes.add(pdf -> {
            PDFormXObject form = new LayerUtility(pdf).importPageAsForm(other.pdf(), page(other.pdf(), otherPageIndex));
            PDExtendedGraphicsState state = new PDExtendedGraphicsState();
            state.getCOSObject().setItem(COSName.BM, COSName.getPDFName(pdfName(blendMode)));
            try (PDPageContentStream content = new PDPageContentStream(pdf, page(pdf, pageIndex), PDPageContentStream.AppendMode.APPEND, true, true)) {
                content.saveGraphicsState();
                content.setGraphicsStateParameters(state);
                content.transform(new Matrix(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]));
                content.drawForm(form);
                content.restoreGraphicsState();
            }
        });
    }

    /** Sets every stroke colour of the page's content (the default black included) to the colour (ARGB, alpha left out). */
    public void changeStrokeColorOnPage(int pageIndex, int color) {
        changes.add(pdf -> {
            PDPage page = page(pdf, pageIndex);
            List<Object> rgb = Arrays.asList(new COSFloat(((color >> 16) & 0xFF) / 255f), new COSFloat(((color >> 8) & 0xFF) / 255f),
                new COSFloat((color & 0xFF) / 255f), Operator.getOperator("RG"));
            List<Object> tokens = new ArrayList<>(rgb);
            for (Object token : new PDFStreamParser(page).parse()) {
                if (token instanceof Operator && STROKE_COLOR_OPERATORS.contains(((Operator) token).getName())) {
                    // Drops the colour's operands, then sets the new colour instead.
                    while (!tokens.isEmpty() && tokens.get(tokens.size() - 1) instanceof COSBase) tokens.remove(tokens.size() - 1);
                    tokens.addAll(rgb);
                } else {
                    tokens.add(token);
                }
            }
            PDStream content = new PDStream(pdf);
            try (OutputStream out = content.createOutputStream(COSName.FLATE_DECODE)) {
                new ContentStreamWriter(out).writeTokens(tokens);
            }
            page.setContents(content);
        });
    }

    void applyTo(@NonNull PDDocument pdf) throws IOException {
        for (Change change : changes) change.applyTo(pdf);
    }

    @NonNull
    private static PDPage page(@NonNull PDDocument pdf, int pageIndex) throws IOException {
        if (pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) throw new IOException("The document has no page " + pageIndex);
        return pdf.getPage(pageIndex);
    }

    /** The PDF name of the blend mode: COLOR_DODGE is ColorDodge. */
    @NonNull
    private static String pdfName(@NonNull BlendMode blendMode) {
        StringBuilder name = new StringBuilder();
        for (String word : blendMode.name().split("_")) name.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        return name.toString();
    }
}
