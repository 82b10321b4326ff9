// Stand-in for the native PDF engine, which can't be had: the content editor of one document. It finds the
// text blocks of a page in the page's text as Apache PDFBox extracts it, keeps them in memory and lays them
// out again when a command changes them. Commands and answers are JSON. A block is drawn into a bitmap with
// AWT, each run of one style in its font (as wide as laid out), size and colour; saving rewrites the text of each
// page with an edited block in the plainest form: the page's own text-showing operators are dropped and every
// block of the page is written anew, line by line, in a standard font (Helvetica unless the block's family names
// another standard font) and its colour.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceRGBColor;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class NativeContentEditor {
    /** Ascent and descent of a line, and the distance of baselines, in font sizes. */
    private static final float ASCENT = 0.8f;
    private static final float DESCENT = 0.2f;
    private static final float LINE_HEIGHT = 1.2f;
    /** Lines whose baselines are at most this many font sizes apart belong to one paragraph. */
    private static final float PARAGRAPH_LINE_DISTANCE = 1.5f;
    /** The operators that show text in a content stream. */
    private static final List<String> TEXT_SHOWING = java.util.Arrays.asList("Tj", "TJ", "'", "\"");

    @NonNull private final NativeDocument document;
    @NonNull private final Map<Integer, List<Block>> pages = new HashMap<>();
    @NonNull private final Map<UUID, Block> blocks = new HashMap<>();

    private NativeContentEditor(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeContentEditor create(@NonNull NativeDocument document) {
        return new NativeContentEditor(document);
    }

    /** Runs the command with its input; answers JSON (text blocks or a text block's update info) or an error. */
    @NonNull
    public NativeContentEditingResult executeCommand(@NonNull NativeContentEditingCommand command, @NonNull String json) {
        // PDFBox reads and writes a document from one thread at a time: commands wait for the page renderings.
        synchronized (document) {
            return execute(command, json);
        }
    }

    @NonNull
    private NativeContentEditingResult execute(@NonNull NativeContentEditingCommand command, @NonNull String json) {
        try {
            JSONObject input = new JSONObject(json);
            switch (command) {
                case GET_TEXT_BLOCKS:
                    return new NativeContentEditingResult(null, blocksJson(pageBlocks(input.getInt("pageIndex"), false)));
                case DETECT_PARAGRAPHS:
                    return new NativeContentEditingResult(null, blocksJson(pageBlocks(input.getInt("pageIndex"), true)));
                case LAYOUT:
                    return new NativeContentEditingResult(null, layout(input).toString());
                case INSERT_CONTENT_REF:
                    return new NativeContentEditingResult(null, insertContentRef(input).toString());
                case INSERT_TEXT:
                    return new NativeContentEditingResult(null, insertText(input).toString());
                case DELETE_RANGE:
                    return new NativeContentEditingResult(null, deleteRange(input).toString());
                case APPLY_FORMAT:
                    return new NativeContentEditingResult(null, applyFormat(input).toString());
                case CREATE_TEXT_BLOCK:
                    return new NativeContentEditingResult(null, createTextBlock(input.getInt("pageIndex")).toString());
                case SAVE:
                    save();
                    return new NativeContentEditingResult(null, "{}");
                default:
                    return new NativeContentEditingResult("Unknown command " + command, null);
            }
        } catch (JSONException | IOException | IllegalArgumentException e) {
            return new NativeContentEditingResult(command + ": " + e.getMessage(), null);
        }
    }

    /**
     * Draws the text block's lines into the bitmap, whose top left corner lies at (left, top) of the page view
     * that the 3x3 PDF-to-view matrix maps to. Answers the block's id.
     */
    @NonNull
    public NativeContentEditingResult renderTextBlock(@NonNull String json, @NonNull Bitmap bitmap) {
        synchronized (document) {
            return render(json, bitmap);
        }
    }

    @NonNull
    private NativeContentEditingResult render(@NonNull String json, @NonNull Bitmap bitmap) {
        try {
            JSONObject input = new JSONObject(json);
            Block block = block(input);
            JSONArray m = input.getJSONArray("matrix");
            float pageHeight = (float) input.getDouble("pageHeight");
            BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            JSONArray lines = updateInfo(block).getJSONObject("layoutView").getJSONArray("lines");
            List<int[]> ranges = wrap(block);
            for (int i = 0; i < lines.length(); i++) {
                JSONObject offset = lines.getJSONObject(i).getJSONObject("offset");
                float x = block.anchorX + (float) offset.getDouble("x");
                float y = pageHeight - block.anchorY - (float) offset.getDouble("y");
                // Each run of clusters of one style is drawn in that style, where the layout put it.
                for (Glyph run : runs(block, ranges.get(i)[0], ranges.get(i)[1])) {
                    graphics.setColor(new java.awt.Color(run.color, true));
                    java.awt.Font font = awtFont(run.family).deriveFont(run.size * (float) Math.abs(m.getDouble(0)));
                    // The AWT face is wider or narrower than the standard font whose widths laid the run out: it is drawn as wide as laid out.
                    double drawn = font.getStringBounds(run.text, graphics.getFontRenderContext()).getWidth();
                    graphics.setFont(drawn > 0 ? font.deriveFont(java.awt.geom.AffineTransform.getScaleInstance(run.width * Math.abs(m.getDouble(0)) / drawn, 1)) : font);
                    graphics.drawString(run.text,
                        (float) (m.getDouble(0) * x + m.getDouble(1) * y + m.getDouble(2) - input.getDouble("left")),
                        (float) (m.getDouble(3) * x + m.getDouble(4) * y + m.getDouble(5) - input.getDouble("top")));
                    x += run.width;
                }
            }
            graphics.dispose();
            NativeAnnotationRenderer.copyPixels(image, bitmap);
            return new NativeContentEditingResult(null, new JSONObject().put("id", block.id.toString()).toString());
        } catch (JSONException | IllegalArgumentException e) {
            return new NativeContentEditingResult("RENDER_TEXT_BLOCK: " + e.getMessage(), null);
        }
    }

    /** A cluster of a text block: its text, advance and style (colour as ARGB). */
    private static final class Glyph {
        final String text;
        final float width;
        final String family;
        final float size;
        final int color;

        Glyph(String text, float width, String family, float size) {
            this(text, width, family, size, 0xFF000000);
        }

        Glyph(String text, float width, String family, float size, int color) {
            this.text = text;
            this.width = width;
            this.family = family;
            this.size = size;
            this.color = color;
        }

        boolean isSpace() {
            return text.trim().isEmpty();
        }
    }

    private static final class Block {
        final UUID id = UUID.randomUUID();
        final List<Glyph> glyphs = new ArrayList<>();
        float anchorX;
        float anchorY;
        Float maxWidth;
        String alignment = "begin";
        Float lineSpacingFactor;
        int version = 1;
        /** The clusters of each version the block has left, for putting it back to one (undo, redo). */
        final Map<Integer, List<Glyph>> versions = new HashMap<>();
        boolean edited;
        int cursor;
        int[] selection;
    }

    private List<Block> pageBlocks(int pageIndex, boolean detect) throws IOException {
        if (pageIndex < 0 || pageIndex >= document.getPageCount()) throw new IllegalArgumentException("No page " + pageIndex);
        List<Block> list = pages.get(pageIndex);
        if (list == null) {
            if (!detect) return Collections.emptyList();
            list = detectParagraphs(pageIndex);
            pages.put(pageIndex, list);
            for (Block block : list) blocks.put(block.id, block);
        }
        return list;
    }

    /** Reads the page's lines of text and joins lines of one font size that follow closely into a paragraph. */
    private List<Block> detectParagraphs(int pageIndex) throws IOException {
        List<List<Glyph>> lines = new ArrayList<>();
        List<float[]> lineStarts = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            List<Glyph> line = new ArrayList<>();
            float lineEnd;
            boolean space;
            /** The fill colour each glyph is drawn in, as the page's colour operators set it. */
            final Map<TextPosition, Integer> colors = new HashMap<>();

            {
                addOperator(new SetNonStrokingColorSpace(this));
                addOperator(new SetNonStrokingColor(this));
                addOperator(new SetNonStrokingColorN(this));
                addOperator(new SetNonStrokingDeviceGrayColor(this));
                addOperator(new SetNonStrokingDeviceRGBColor(this));
                addOperator(new SetNonStrokingDeviceCMYKColor(this));
            }

            @Override
            protected void processTextPosition(TextPosition text) {
                super.processTextPosition(text);
                try {
                    colors.put(text, 0xFF000000 | getGraphicsState().getNonStrokingColor().toRGB());
                } catch (IOException | UnsupportedOperationException e) {
                    // A pattern has no one colour: the glyph is taken as black.
                    colors.put(text, 0xFF000000);
                }
            }

            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                for (TextPosition position : positions) {
                    String family = position.getFont().getName() == null ? "" : position.getFont().getName().replaceFirst("^[A-Z]{6}\\+", "");
                    int color = colors.getOrDefault(position, 0xFF000000);
                    if (line.isEmpty()) {
                        lineStarts.add(new float[] {position.getXDirAdj(), position.getYDirAdj()});
                    } else if (space) {
                        line.add(new Glyph(" ", Math.max(0, position.getXDirAdj() - lineEnd), family, position.getFontSizeInPt(), color));
                    }
                    space = false;
                    line.add(new Glyph(position.getUnicode(), position.getWidthDirAdj(), family, position.getFontSizeInPt(), color));
                    lineEnd = position.getXDirAdj() + position.getWidthDirAdj();
                }
            }

            @Override
            protected void writeWordSeparator() {
                space = true;
            }

            @Override
            protected void writeLineSeparator() {
                if (!line.isEmpty()) lines.add(line);
                line = new ArrayList<>();
                space = false;
            }

            @Override
            protected void writePageEnd() {
                writeLineSeparator();
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageIndex + 1);
        stripper.setEndPage(pageIndex + 1);
        stripper.getText(document.pdf());

        List<Block> result = new ArrayList<>();
        Block block = null;
        float previousSize = 0;
        float previousBaseline = 0;
        for (int i = 0; i < lines.size(); i++) {
            List<Glyph> line = lines.get(i);
            float size = 0;
            float width = 0;
            for (Glyph glyph : line) {
                size = Math.max(size, glyph.size);
                width += glyph.width;
            }
            float baseline = lineStarts.get(i)[1];
            float distance = baseline - previousBaseline;
            if (block != null && Math.abs(size - previousSize) <= previousSize * 0.2f && distance > 0 && distance <= previousSize * PARAGRAPH_LINE_DISTANCE) {
                Glyph last = block.glyphs.get(block.glyphs.size() - 1);
                // Lines joined with a space, unless the line ends with one (as saved lines do where they wrap).
                if (!last.isSpace()) block.glyphs.add(new Glyph(" ", last.size / 4, last.family, last.size, last.color));
                block.maxWidth = Math.max(block.maxWidth, width);
            } else {
                block = new Block();
                block.anchorX = lineStarts.get(i)[0];
                block.anchorY = baseline;
                block.maxWidth = width;
                result.add(block);
            }
            block.glyphs.addAll(line);
            previousSize = size;
            previousBaseline = baseline;
        }
        return result;
    }

    private String blocksJson(List<Block> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Block block : list) array.put(blockJson(block));
        return array.toString();
    }

    private JSONObject blockJson(Block block) throws JSONException {
        JSONObject state = new JSONObject()
            .put("anchor", vec(block.anchorX, block.anchorY))
            .put("maxWidth", block.maxWidth == null ? JSONObject.NULL : block.maxWidth)
            .put("alignment", block.alignment)
            .put("lineSpacingFactor", block.lineSpacingFactor == null ? JSONObject.NULL : block.lineSpacingFactor);
        return new JSONObject().put("id", block.id.toString()).put("state", state).put("updateInfo", updateInfo(block));
    }

    /** A new empty block in the middle of the page, half the page wide, written in Helvetica 12. */
    private JSONObject createTextBlock(int pageIndex) throws IOException, JSONException {
        float[] size = document.getPageSize(pageIndex);
        Block block = new Block();
        block.anchorX = size[0] / 4;
        block.anchorY = size[1] / 2;
        block.maxWidth = size[0] / 2;
        block.edited = true;
        pageBlocks(pageIndex, true).add(block);
        blocks.put(block.id, block);
        return blockJson(block);
    }

    /** Puts the text at the given cursor, else over the selection or at the block's cursor, in the style there. */
    private JSONObject insertText(JSONObject input) throws JSONException, IOException {
        Block block = block(input);
        int[] target = has(input, "cursor") ? new int[] {cluster(block, input.getInt("cursor")), input.getInt("cursor")}
            : block.selection != null ? block.selection : new int[] {block.cursor, block.cursor};
        applyState(block, input.getJSONObject("externalControlState"));
        Glyph style = styleAt(block, target[0] == target[1] ? target[0] : target[0] + 1);
        String text = input.getString("text");
        List<Glyph> content = new ArrayList<>();
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            String character = text.substring(i, text.offsetByCodePoints(i, 1));
            content.add(new Glyph(character, advance(style.family, character, style.size), style.family, style.size, style.color));
        }
        return replace(block, target, content);
    }

    /** The advance of the character in the standard font of the family. */
    private static float advance(String family, String character, float size) {
        try {
            return font(family).getStringWidth(character) / 1000 * size;
        } catch (IllegalArgumentException | IOException e) {
            return size / 2;
        }
    }

    private JSONObject deleteRange(JSONObject input) throws JSONException {
        Block block = block(input);
        int[] range = range(block, input.getJSONObject("range"));
        applyState(block, input.getJSONObject("externalControlState"));
        return replace(block, range, Collections.emptyList());
    }

    /**
     * Gives the selected clusters the font family and size and the colour of the style, as far as the style sets them.
     * A cluster given another family takes its advance in that family's standard font.
     */
    private JSONObject applyFormat(JSONObject input) throws JSONException {
        Block block = block(input);
        applyState(block, input.getJSONObject("externalControlState"));
        JSONObject fontRef = input.getJSONObject("styleInfo").optJSONObject("fontRef");
        String color = input.getJSONObject("styleInfo").optString("color", null);
        if (block.selection != null && (fontRef != null || color != null)) {
            leaveVersion(block);
            for (int i = block.selection[0]; i < block.selection[1]; i++) {
                Glyph glyph = block.glyphs.get(i);
                String family = fontRef == null ? glyph.family : fontRef.getString("family");
                float size = fontRef == null ? glyph.size : (float) fontRef.getDouble("size");
                float width = family.equals(glyph.family) ? glyph.width * size / glyph.size : advance(family, glyph.text, size);
                int argb = color == null ? glyph.color : 0xFF000000 | Integer.parseInt(color.substring(color.length() - 6), 16);
                block.glyphs.set(i, new Glyph(glyph.text, width, family, size, argb));
            }
        }
        return updateInfo(block);
    }

    private JSONObject replace(Block block, int[] target, List<Glyph> content) throws JSONException {
        leaveVersion(block);
        block.glyphs.subList(target[0], target[1]).clear();
        block.glyphs.addAll(target[0], content);
        block.cursor = target[0] + content.size();
        block.selection = null;
        return updateInfo(block);
    }

    /** Keeps the block's clusters of its current version and starts the next version. */
    private static void leaveVersion(Block block) {
        block.versions.put(block.version, new ArrayList<>(block.glyphs));
        block.version++;
        block.edited = true;
    }

    /** Puts the block's clusters back to those of an earlier or later version, as a new version. */
    private static void restoreVersion(Block block, int version) {
        if (version == block.version) return;
        List<Glyph> glyphs = block.versions.get(version);
        if (glyphs == null) throw new IllegalArgumentException("Text block " + block.id + " has no version " + version);
        leaveVersion(block);
        block.glyphs.clear();
        block.glyphs.addAll(glyphs);
        block.cursor = Math.min(block.cursor, glyphs.size());
        block.selection = null;
    }

    /** The AWT font that draws the family's standard font: monospaced for Courier, serif for Times, else sans serif. */
    private static java.awt.Font awtFont(String family) {
        String name = font(family).getName();
        int style = (name.contains("Bold") ? java.awt.Font.BOLD : 0) | (name.contains("Italic") || name.contains("Oblique") ? java.awt.Font.ITALIC : 0);
        return new java.awt.Font(name.startsWith("Courier") ? java.awt.Font.MONOSPACED : name.startsWith("Times") ? java.awt.Font.SERIF
            : java.awt.Font.SANS_SERIF, style, 1);
    }

    private static PDType1Font font(String family) {
        Standard14Fonts.FontName name = Standard14Fonts.getMappedFontName(family);
        return new PDType1Font(name != null ? name : Standard14Fonts.FontName.HELVETICA);
    }

    /** Writes the text of each page that has an edited block anew; see the top of this file. */
    private void save() throws IOException, JSONException {
        for (Map.Entry<Integer, List<Block>> entry : pages.entrySet()) {
            boolean edited = false;
            for (Block block : entry.getValue()) edited |= block.edited;
            if (!edited) continue;
            PDPage page = document.pdf().getPage(entry.getKey());
            List<Object> tokens = new PDFStreamParser(page).parse();
            List<Object> kept = new ArrayList<>();
            int operands = 0;
            for (Object token : tokens) {
                if (token instanceof Operator && TEXT_SHOWING.contains(((Operator) token).getName())) {
                    kept.subList(kept.size() - operands, kept.size()).clear();
                } else {
                    kept.add(token);
                }
                operands = token instanceof Operator ? 0 : operands + 1;
            }
            PDStream stream = new PDStream(document.pdf());
            try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
                new ContentStreamWriter(out).writeTokens(kept);
            }
            page.setContents(stream);
            float pageHeight = document.getPageSize(entry.getKey())[1];
            try (PDPageContentStream content = new PDPageContentStream(document.pdf(), page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                for (Block block : entry.getValue()) {
                    JSONArray lines = updateInfo(block).getJSONObject("layoutView").getJSONArray("lines");
                    List<int[]> ranges = wrap(block);
                    for (int i = 0; i < lines.length(); i++) {
                        JSONObject offset = lines.getJSONObject(i).getJSONObject("offset");
                        content.beginText();
                        content.newLineAtOffset(block.anchorX + (float) offset.getDouble("x"), pageHeight - block.anchorY - (float) offset.getDouble("y"));
                        // Each run of clusters of one style is written in that style, where the layout put it.
                        float runWidth = 0;
                        for (Glyph run : runs(block, ranges.get(i)[0], ranges.get(i)[1])) {
                            content.newLineAtOffset(runWidth, 0);
                            runWidth = run.width;
                            content.setFont(font(run.family), run.size);
                            content.setNonStrokingColor(new java.awt.Color(run.color));
                            content.showText(run.text);
                        }
                        content.endText();
                    }
                    block.edited = false;
                }
            }
            document.markChanged();
        }
    }

    /** Puts the block back to the version if given, takes the state the SDK sends, and places the cursor or selection if given. */
    private JSONObject layout(JSONObject input) throws JSONException {
        Block block = block(input);
        if (has(input, "version")) restoreVersion(block, input.getInt("version"));
        int[] selection = has(input, "selection") ? range(block, input.getJSONObject("selection")) : null;
        int cursor = has(input, "cursor") ? cluster(block, input.getInt("cursor")) : -1;
        applyState(block, input.getJSONObject("externalControlState"));
        if (selection != null) {
            block.selection = selection;
            block.cursor = selection[1];
        } else if (cursor >= 0) {
            block.selection = null;
            block.cursor = cursor;
        }
        return updateInfo(block);
    }

    /**
     * Puts the clusters a content ref points at into the block: at the given cursor, else over the selection or at
     * the block's cursor. A ref to a version of its text block that is no more is refused.
     */
    private JSONObject insertContentRef(JSONObject input) throws JSONException {
        Block block = block(input);
        JSONObject ref = input.getJSONObject("contentRef");
        Block source = blocks.get(UUID.fromString(ref.getString("textBlockId")));
        if (source == null) throw new IllegalArgumentException("No text block " + ref.getString("textBlockId"));
        if (ref.getInt("version") != source.version) {
            throw new IllegalArgumentException("Text block " + source.id + " is at version " + source.version + ", not " + ref.getInt("version"));
        }
        int[] range = has(ref, "range") ? range(source, ref.getJSONObject("range")) : new int[] {0, source.glyphs.size()};
        int[] target = has(input, "cursor") ? new int[] {cluster(block, input.getInt("cursor")), input.getInt("cursor")}
            : block.selection != null ? block.selection : new int[] {block.cursor, block.cursor};
        applyState(block, input.getJSONObject("externalControlState"));
        return replace(block, target, new ArrayList<>(source.glyphs.subList(range[0], range[1])));
    }

    private Block block(JSONObject input) throws JSONException {
        Block block = blocks.get(UUID.fromString(input.getString("textBlockId")));
        if (block == null) throw new IllegalArgumentException("No text block " + input.getString("textBlockId"));
        return block;
    }

    private static void applyState(Block block, JSONObject state) throws JSONException {
        String alignment = state.getString("alignment");
        if (!alignment.matches("begin|end|center|justified")) throw new IllegalArgumentException("No alignment " + alignment);
        JSONObject anchor = state.getJSONObject("anchor");
        Float maxWidth = has(state, "maxWidth") ? (float) state.getDouble("maxWidth") : null;
        Float lineSpacingFactor = has(state, "lineSpacingFactor") ? (float) state.getDouble("lineSpacingFactor") : null;
        // A block moved, resized, aligned or spaced otherwise is written anew when saved, as an edited one.
        block.edited |= block.anchorX != (float) anchor.getDouble("x") || block.anchorY != (float) anchor.getDouble("y")
            || !java.util.Objects.equals(block.maxWidth, maxWidth) || !block.alignment.equals(alignment) || !java.util.Objects.equals(block.lineSpacingFactor, lineSpacingFactor);
        block.anchorX = (float) anchor.getDouble("x");
        block.anchorY = (float) anchor.getDouble("y");
        block.maxWidth = maxWidth;
        block.alignment = alignment;
        block.lineSpacingFactor = lineSpacingFactor;
    }

    private static boolean has(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key);
    }

    private static int cluster(Block block, int cluster) {
        if (cluster < 0 || cluster > block.glyphs.size()) throw new IllegalArgumentException("No cluster " + cluster);
        return cluster;
    }

    private static int[] range(Block block, JSONObject range) throws JSONException {
        int begin = cluster(block, range.getInt("begin"));
        int end = cluster(block, range.getInt("end"));
        if (begin > end) throw new IllegalArgumentException("Range " + begin + " to " + end + " is reversed");
        return new int[] {begin, end};
    }

    /** Breaks the block's clusters into lines at spaces so that no line is wider than the block's maximum width. */
    private static List<int[]> wrap(Block block) {
        List<int[]> lines = new ArrayList<>();
        int start = 0;
        int lastBreak = -1;
        float width = 0;
        for (int i = 0; i < block.glyphs.size(); i++) {
            Glyph glyph = block.glyphs.get(i);
            if (!glyph.isSpace() && block.maxWidth != null && i > start && width + glyph.width > block.maxWidth) {
                int end = lastBreak > start ? lastBreak : i;
                lines.add(new int[] {start, end});
                start = end;
                lastBreak = -1;
                width = 0;
                for (int carried = start; carried < i; carried++) width += block.glyphs.get(carried).width;
            }
            width += glyph.width;
            if (glyph.isSpace()) lastBreak = i + 1;
        }
        lines.add(new int[] {start, block.glyphs.size()});
        return lines;
    }

    /**
     * The block laid out: lines with their baseline offsets from the anchor (y down), one element per cluster, the
     * content rect, the cursor or selection and the style there.
     */
    private JSONObject updateInfo(Block block) throws JSONException {
        float factor = block.lineSpacingFactor == null ? 1f : block.lineSpacingFactor;
        JSONArray lines = new JSONArray();
        StringBuilder text = new StringBuilder();
        float contentWidth = 0;
        float baseline = 0;
        float top = 0;
        float bottom = 0;
        float maxCharWidth = 0;
        List<int[]> ranges = wrap(block);
        for (int i = 0; i < ranges.size(); i++) {
            float size = 0;
            float width = 0;
            float lineWidth = 0;
            StringBuilder lineText = new StringBuilder();
            JSONArray elements = new JSONArray();
            for (int g = ranges.get(i)[0]; g < ranges.get(i)[1]; g++) {
                Glyph glyph = block.glyphs.get(g);
                size = Math.max(size, glyph.size);
                width += glyph.width;
                if (!glyph.isSpace()) lineWidth = width;
                maxCharWidth = Math.max(maxCharWidth, glyph.width);
                lineText.append(glyph.text);
                elements.put(new JSONObject().put("text", glyph.text).put("style", style(glyph)));
            }
            if (size == 0) size = styleAt(block, ranges.get(i)[0]).size;
            if (i == 0) top = -size * ASCENT;
            else baseline += size * LINE_HEIGHT * factor;
            bottom = baseline + size * DESCENT;
            contentWidth = Math.max(contentWidth, lineWidth);
            lines.put(new JSONObject().put("offset", vec(alignedX(block, lineWidth), baseline)).put("text", lineText.toString()).put("elements", elements));
            text.append(lineText);
        }
        Glyph style = styleAt(block, block.selection != null ? block.selection[0] + 1 : block.cursor);
        JSONObject info = new JSONObject()
            .put("version", block.version)
            .put("text", text.toString())
            .put("contentRect", new JSONObject().put("offset", vec(alignedX(block, contentWidth), top)).put("size", vec(contentWidth, bottom - top)))
            .put("layoutView", new JSONObject().put("lines", lines))
            .put("cursor", new JSONObject().put("cluster", block.cursor))
            .put("detectedStyle", new JSONObject().put("modificationsCharacterStyle", style(style)))
            .put("maxCharWidth", maxCharWidth);
        if (block.selection != null) info.put("selection", new JSONObject().put("begin", block.selection[0]).put("end", block.selection[1]));
        return info;
    }

    /** The cluster's style as the SDK's style info: font family and size, and colour. */
    private static JSONObject style(Glyph glyph) throws JSONException {
        return new JSONObject().put("fontRef", new JSONObject().put("family", glyph.family).put("size", glyph.size))
            .put("color", String.format("#%06x", glyph.color & 0xFFFFFF));
    }

    /** The style of the cluster before the given cluster, or of the first one; text typed there takes it. */
    private static Glyph styleAt(Block block, int cluster) {
        return block.glyphs.isEmpty() ? new Glyph("", 0, "Helvetica", 12) : block.glyphs.get(Math.max(0, Math.min(cluster, block.glyphs.size()) - 1));
    }

    /** The runs of clusters of one style from the first cluster to the last (exclusive), each as one cluster: their text and advance. */
    private static List<Glyph> runs(Block block, int from, int to) {
        List<Glyph> runs = new ArrayList<>();
        for (int g = from; g < to; ) {
            Glyph style = block.glyphs.get(g);
            StringBuilder text = new StringBuilder();
            float width = 0;
            for (; g < to && sameStyle(block.glyphs.get(g), style); g++) {
                text.append(block.glyphs.get(g).text);
                width += block.glyphs.get(g).width;
            }
            runs.add(new Glyph(text.toString(), width, style.family, style.size, style.color));
        }
        return runs;
    }

    private static boolean sameStyle(Glyph glyph, Glyph other) {
        return glyph.family.equals(other.family) && glyph.size == other.size && glyph.color == other.color;
    }

    private static float alignedX(Block block, float width) {
        switch (block.alignment) {
            case "center": return -width / 2;
            case "end": return -width;
            default: return 0;
        }
    }

    private static JSONObject vec(float x, float y) throws JSONException {
        return new JSONObject().put("x", x).put("y", y);
    }
}
