// Stand-in for the native PDF engine, which can't be had: the changes that the engine's processor
// makes to a copy of a document, done with Apache PDFBox (pages of other PDFs drawn over pages as
// form XObjects with a blend mode, stroke colours rewritten in the pages' content streams, annotations
// flattened or deleted, pages removed, redactions applied).
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.BlendMode;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType3CharProc;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class NativeProcessorConfiguration {
    private interface Change {
        void applyTo(@NonNull PDDocument pdf) throws IOException;
    }

    /** Operators that set the stroke colour: gray, RGB and CMYK. */
    private static final List<String> STROKE_COLOR_OPERATORS = Arrays.asList("G", "RG", "K");

    @NonNull final NativeDocument source;
    @NonNull private final List<Change> changes = new ArrayList<>();
    @NonNull private final Set<Integer> removedPages = new TreeSet<>();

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
            PDFormXObject form;
            synchronized (other) {
                form = new LayerUtility(pdf).importPageAsForm(other.pdf(), page(other.pdf(), otherPageIndex));
            }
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

    /**
     * Flattens the annotations (their appearances are drawn into the pages' content) or deletes them; either
     * way the pages keep no annotations and the form no fields.
     */
    public void processAllAnnotations(boolean flatten) {
        changes.add(pdf -> {
            for (PDPage page : pdf.getPages()) {
                if (flatten) {
                    try (PDPageContentStream content = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                        for (PDAnnotation annotation : page.getAnnotations()) {
                            // Annotations made without an appearance get the one PDFBox draws for them.
                            if (annotation.getNormalAppearanceStream() == null) annotation.constructAppearances(pdf);
                            NativeAnnotationPdf.constructStampAppearance(pdf, annotation.getCOSObject());
                            PDAppearanceStream appearance = annotation.getNormalAppearanceStream();
                            if (appearance == null || annotation.isHidden() || annotation.isNoView() || annotation.getRectangle() == null) continue;
                            drawAppearance(content, appearance, annotation.getRectangle());
                        }
                    }
                }
                page.setAnnotations(new ArrayList<>());
            }
            PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
            if (form != null) form.setFields(new ArrayList<>());
        });
    }

    /** Leaves the pages out of the written document. */
    public void removePages(@NonNull Set<Integer> pageIndexes) {
        removedPages.addAll(pageIndexes);
    }

    /**
     * Applies the redaction annotations: the text and images under their areas are removed from the pages'
     * content, the areas are filled with the annotations' fill colour (black when they have none) and the
     * redaction annotations are removed.
     */
    public void applyRedactions() {
        changes.add(pdf -> {
            for (PDPage page : pdf.getPages()) {
                List<PDAnnotation> annotations = page.getAnnotations();
                List<PDAnnotation> redactions = new ArrayList<>();
                List<PDRectangle> areas = new ArrayList<>();
                List<float[]> fills = new ArrayList<>();
                for (PDAnnotation annotation : annotations) {
                    if (!"Redact".equals(annotation.getSubtype())) continue;
                    redactions.add(annotation);
                    COSArray color = annotation.getCOSObject().getCOSArray(COSName.IC);
                    float[] fill = color != null && color.size() == 3 ? color.toFloatArray() : new float[] {0, 0, 0};
                    for (PDRectangle area : redactionAreas(annotation)) {
                        areas.add(area);
                        fills.add(fill);
                    }
                }
                if (redactions.isEmpty()) continue;
                removeContentUnder(pdf, page, areas);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    for (int i = 0; i < areas.size(); i++) {
                        PDRectangle area = areas.get(i);
                        content.setNonStrokingColor(fills.get(i)[0], fills.get(i)[1], fills.get(i)[2]);
                        content.addRect(area.getLowerLeftX(), area.getLowerLeftY(), area.getWidth(), area.getHeight());
                        content.fill();
                    }
                }
                annotations.removeAll(redactions);
                page.setAnnotations(annotations);
            }
        });
    }

    void applyTo(@NonNull PDDocument pdf) throws IOException {
        for (Change change : changes) change.applyTo(pdf);
        List<Integer> removed = new ArrayList<>(removedPages);
        for (int i = removed.size() - 1; i >= 0; i--) {
            if (removed.get(i) < pdf.getNumberOfPages()) pdf.removePage(removed.get(i));
        }
    }

    /** Draws the appearance into its annotation's rectangle, as a viewer shows it (PDF 32000-1, 12.5.5). */
    private static void drawAppearance(@NonNull PDPageContentStream content, @NonNull PDAppearanceStream appearance, @NonNull PDRectangle rect)
        throws IOException {
        PDRectangle box = appearance.getBBox();
        if (box == null) return;
        Matrix matrix = appearance.getMatrix();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] corner : new float[][] {{box.getLowerLeftX(), box.getLowerLeftY()}, {box.getUpperRightX(), box.getLowerLeftY()},
            {box.getLowerLeftX(), box.getUpperRightY()}, {box.getUpperRightX(), box.getUpperRightY()}}) {
            Point2D.Float p = matrix.transformPoint(corner[0], corner[1]);
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        if (maxX <= minX || maxY <= minY) return;
        float scaleX = rect.getWidth() / (maxX - minX);
        float scaleY = rect.getHeight() / (maxY - minY);
        content.saveGraphicsState();
        content.transform(new Matrix(scaleX, 0, 0, scaleY, rect.getLowerLeftX() - minX * scaleX, rect.getLowerLeftY() - minY * scaleY));
        content.drawForm(appearance);
        content.restoreGraphicsState();
    }

    /** The areas a redaction annotation marks: the boxes of its quadrilaterals, else its rectangle. */
    @NonNull
    private static List<PDRectangle> redactionAreas(@NonNull PDAnnotation annotation) {
        List<PDRectangle> areas = new ArrayList<>();
        COSArray quadPoints = annotation.getCOSObject().getCOSArray(COSName.QUADPOINTS);
        if (quadPoints != null) {
            float[] q = quadPoints.toFloatArray();
            for (int i = 0; i + 7 < q.length; i += 8) {
                float minX = Math.min(Math.min(q[i], q[i + 2]), Math.min(q[i + 4], q[i + 6]));
                float maxX = Math.max(Math.max(q[i], q[i + 2]), Math.max(q[i + 4], q[i + 6]));
                float minY = Math.min(Math.min(q[i + 1], q[i + 3]), Math.min(q[i + 5], q[i + 7]));
                float maxY = Math.max(Math.max(q[i + 1], q[i + 3]), Math.max(q[i + 5], q[i + 7]));
                areas.add(new PDRectangle(minX, minY, maxX - minX, maxY - minY));
            }
        }
        if (areas.isEmpty() && annotation.getRectangle() != null) areas.add(annotation.getRectangle());
        return areas;
    }

    /**
     * Rewrites the page's content without what lies in the areas: glyphs whose centre is in an area are
     * replaced by the space they took (so the rest of the line stays in place), images that overlap an area
     * are not drawn.
     */
    private static void removeContentUnder(@NonNull PDDocument pdf, @NonNull PDPage page, @NonNull List<PDRectangle> areas) throws IOException {
        RedactedContentFinder finder = new RedactedContentFinder(page, areas);
        finder.processPage(page);
        if (finder.redactedGlyphs.isEmpty() && finder.droppedOperators.isEmpty()) return;
        List<Object> tokens = new ArrayList<>();
        int operatorIndex = -1;
        int operandsStart = 0;
        for (Object token : new PDFStreamParser(page).parse()) {
            if (token instanceof Operator) {
                operatorIndex++;
                List<Object> operands = new ArrayList<>(tokens.subList(operandsStart, tokens.size()));
                if (finder.droppedOperators.contains(operatorIndex)) {
                    tokens.subList(operandsStart, tokens.size()).clear();
                } else if (finder.redactedGlyphs.containsKey(operatorIndex)) {
                    tokens.subList(operandsStart, tokens.size()).clear();
                    tokens.addAll(withoutRedactedGlyphs((Operator) token, operands, finder.redactedGlyphs.get(operatorIndex)));
                } else {
                    tokens.add(token);
                }
                operandsStart = tokens.size();
            } else {
                tokens.add(token);
            }
        }
        PDStream content = new PDStream(pdf);
        try (OutputStream out = content.createOutputStream(COSName.FLATE_DECODE)) {
            new ContentStreamWriter(out).writeTokens(tokens);
        }
        page.setContents(content);
    }

    /** The text operator written as TJ, its redacted glyphs replaced by the advance they took. */
    @NonNull
    private static List<Object> withoutRedactedGlyphs(@NonNull Operator operator, @NonNull List<Object> operands, @NonNull List<List<Glyph>> shownStrings) {
        List<Object> tokens = new ArrayList<>();
        List<Object> elements = new ArrayList<>();
        switch (operator.getName()) {
            case "\"":
                tokens.add(operands.get(0));
                tokens.add(Operator.getOperator("Tw"));
                tokens.add(operands.get(1));
                tokens.add(Operator.getOperator("Tc"));
                // fall through: the string is shown on the next line.
            case "'":
                tokens.add(Operator.getOperator("T*"));
                elements.add(operands.get(operands.size() - 1));
                break;
            case "TJ":
                for (COSBase element : (COSArray) operands.get(0)) elements.add(element);
                break;
            default:
                elements.add(operands.get(0));
        }
        COSArray array = new COSArray();
        int shown = 0;
        for (Object element : elements) {
            if (!(element instanceof COSString) || shown >= shownStrings.size()) {
                array.add((COSBase) element);
                continue;
            }
            byte[] bytes = ((COSString) element).getBytes();
            java.io.ByteArrayOutputStream kept = new java.io.ByteArrayOutputStream();
            for (Glyph glyph : shownStrings.get(shown++)) {
                if (glyph.redacted) {
                    if (kept.size() > 0) array.add(new COSString(kept.toByteArray()));
                    kept.reset();
                    array.add(new COSFloat(glyph.skip));
                } else {
                    kept.write(bytes, glyph.start, glyph.length);
                }
            }
            if (kept.size() > 0) array.add(new COSString(kept.toByteArray()));
        }
        tokens.add(array);
        tokens.add(Operator.getOperator("TJ"));
        return tokens;
    }

    /** A glyph of a shown string: its bytes in the string, whether it is redacted and the TJ number that skips it. */
    private static final class Glyph {
        int start;
        int length;
        boolean redacted;
        float skip;
    }

    /** Finds, in the page's own content (not in forms it draws), the glyphs and images that lie in the areas. */
    private static final class RedactedContentFinder extends PDFGraphicsStreamEngine {
        @NonNull private final List<PDRectangle> areas;
        /** Per text operator with redacted glyphs, the glyphs of each string it shows. */
        final Map<Integer, List<List<Glyph>>> redactedGlyphs = new HashMap<>();
        final Set<Integer> droppedOperators = new HashSet<>();
        private final Map<Integer, List<List<Glyph>>> shownStrings = new HashMap<>();
        private int operatorIndex = -1;
        private int depth = 0;
        private List<Glyph> currentString;
        private int currentGlyph;

        RedactedContentFinder(@NonNull PDPage page, @NonNull List<PDRectangle> areas) {
            super(page);
            this.areas = areas;
        }

        @Override
        protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
            if (depth == 0) operatorIndex++;
            super.processOperator(operator, operands);
        }

        @Override
        public void showForm(PDFormXObject form) throws IOException {
            depth++;
            try {
                super.showForm(form);
            } finally {
                depth--;
            }
        }

        @Override
        protected void processType3Stream(PDType3CharProc charProc, Matrix textRenderingMatrix) throws IOException {
            depth++;
            try {
                super.processType3Stream(charProc, textRenderingMatrix);
            } finally {
                depth--;
            }
        }

        @Override
        protected void showText(byte[] string) throws IOException {
            PDFont font = getGraphicsState().getTextState().getFont();
            currentString = null;
            if (depth == 0 && font != null) {
                // The glyphs' codes are read as the engine reads them, to know each glyph's bytes.
                currentString = new ArrayList<>();
                ByteArrayInputStream in = new ByteArrayInputStream(string);
                while (in.available() > 0) {
                    Glyph glyph = new Glyph();
                    glyph.start = string.length - in.available();
                    font.readCode(in);
                    glyph.length = string.length - in.available() - glyph.start;
                    currentString.add(glyph);
                }
                currentGlyph = 0;
                List<List<Glyph>> strings = shownStrings.get(operatorIndex);
                if (strings == null) shownStrings.put(operatorIndex, strings = new ArrayList<>());
                strings.add(currentString);
            }
            super.showText(string);
        }

        @Override
        protected void showGlyph(Matrix textRenderingMatrix, PDFont font, int code, Vector displacement) throws IOException {
            if (depth == 0 && currentString != null && currentGlyph < currentString.size()) {
                Glyph glyph = currentString.get(currentGlyph++);
                float width = displacement.getX() * textRenderingMatrix.getScalingFactorX();
                float height = textRenderingMatrix.getScalingFactorY();
                float x = textRenderingMatrix.getTranslateX() + width / 2;
                float y = textRenderingMatrix.getTranslateY() + height * 0.3f;
                if (inAnArea(x, y, x, y)) {
                    PDTextState state = getGraphicsState().getTextState();
                    float spacing = state.getCharacterSpacing() + (glyph.length == 1 && code == 32 ? state.getWordSpacing() : 0);
                    glyph.redacted = true;
                    glyph.skip = state.getFontSize() == 0 ? 0 : -(displacement.getX() * 1000 + spacing * 1000 / state.getFontSize());
                    redactedGlyphs.put(operatorIndex, shownStrings.get(operatorIndex));
                }
            }
            super.showGlyph(textRenderingMatrix, font, code, displacement);
        }

        @Override
        public void drawImage(PDImage pdImage) {
            if (depth != 0) return;
            Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (float[] corner : new float[][] {{0, 0}, {1, 0}, {0, 1}, {1, 1}}) {
                Point2D.Float p = ctm.transformPoint(corner[0], corner[1]);
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
            if (inAnArea(minX, minY, maxX, maxY)) droppedOperators.add(operatorIndex);
        }

        /** Whether the box overlaps an area. */
        private boolean inAnArea(float minX, float minY, float maxX, float maxY) {
            for (PDRectangle area : areas) {
                if (minX <= area.getUpperRightX() && maxX >= area.getLowerLeftX() && minY <= area.getUpperRightY() && maxY >= area.getLowerLeftY()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {}

        @Override
        public void clip(int windingRule) {}

        @Override
        public void moveTo(float x, float y) {}

        @Override
        public void lineTo(float x, float y) {}

        @Override
        public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {}

        @Override
        public Point2D getCurrentPoint() {
            return new Point2D.Float();
        }

        @Override
        public void closePath() {}

        @Override
        public void endPath() {}

        @Override
        public void strokePath() {}

        @Override
        public void fillPath(int windingRule) {}

        @Override
        public void fillAndStrokePath(int windingRule) {}

        @Override
        public void shadingFill(COSName shadingName) {}
    }

    @NonNull
    private static PDPage page(@NonNull PDDocument pdf, int pageIndex) throws IOException {
        if (pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) throw new IOException("The document has no page " + pageIndex);
        return pdf.getPage(pageIndex);
    }

    /** The PDF name of the blend mode: COLOR_DODGE is ColorDodge. */
    @NonNull
    static String pdfName(@NonNull BlendMode blendMode) {
        StringBuilder name = new StringBuilder();
        for (String word : blendMode.name().split("_")) name.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        return name.toString();
    }
}
