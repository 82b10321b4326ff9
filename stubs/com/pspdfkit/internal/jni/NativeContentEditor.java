// Stand-in for the native PDF engine, which can't be had: the content editor of one document. It finds the
// text blocks of a page in the page's text as Apache PDFBox extracts it, keeps them in memory and lays them
// out again when a command changes them. Commands and answers are JSON; nothing is written into the PDF.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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
                default:
                    return new NativeContentEditingResult("Unknown command " + command, null);
            }
        } catch (JSONException | IOException | IllegalArgumentException e) {
            return new NativeContentEditingResult(command + ": " + e.getMessage(), null);
        }
    }

    /** A cluster of a text block: its text, advance and style. */
    private static final class Glyph {
        final String text;
        final float width;
        final String family;
        final float size;

        Glyph(String text, float width, String family, float size) {
            this.text = text;
            this.width = width;
            this.family = family;
            this.size = size;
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

            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                for (TextPosition position : positions) {
                    String family = position.getFont().getName() == null ? "" : position.getFont().getName().replaceFirst("^[A-Z]{6}\\+", "");
                    if (line.isEmpty()) {
                        lineStarts.add(new float[] {position.getXDirAdj(), position.getYDirAdj()});
                    } else if (space) {
                        line.add(new Glyph(" ", Math.max(0, position.getXDirAdj() - lineEnd), family, position.getFontSizeInPt()));
                    }
                    space = false;
                    line.add(new Glyph(position.getUnicode(), position.getWidthDirAdj(), family, position.getFontSizeInPt()));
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
                block.glyphs.add(new Glyph(" ", last.size / 4, last.family, last.size));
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
        for (Block block : list) {
            JSONObject state = new JSONObject()
                .put("anchor", vec(block.anchorX, block.anchorY))
                .put("maxWidth", block.maxWidth == null ? JSONObject.NULL : block.maxWidth)
                .put("alignment", block.alignment)
                .put("lineSpacingFactor", block.lineSpacingFactor == null ? JSONObject.NULL : block.lineSpacingFactor);
            array.put(new JSONObject().put("id", block.id.toString()).put("state", state).put("updateInfo", updateInfo(block)));
        }
        return array.toString();
    }

    /** Takes the state the SDK sends, and places the cursor or selection if given. */
    private JSONObject layout(JSONObject input) throws JSONException {
        Block block = block(input);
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
        List<Glyph> content = new ArrayList<>(source.glyphs.subList(range[0], range[1]));
        block.glyphs.subList(target[0], target[1]).clear();
        block.glyphs.addAll(target[0], content);
        block.cursor = target[0] + content.size();
        block.selection = null;
        block.version++;
        return updateInfo(block);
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
        block.anchorX = (float) anchor.getDouble("x");
        block.anchorY = (float) anchor.getDouble("y");
        block.maxWidth = has(state, "maxWidth") ? (float) state.getDouble("maxWidth") : null;
        block.alignment = alignment;
        block.lineSpacingFactor = has(state, "lineSpacingFactor") ? (float) state.getDouble("lineSpacingFactor") : null;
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
                elements.put(new JSONObject().put("text", glyph.text));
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
            .put("detectedStyle", new JSONObject().put("modificationsCharacterStyle",
                new JSONObject().put("fontRef", new JSONObject().put("family", style.family).put("size", style.size))))
            .put("maxCharWidth", maxCharWidth);
        if (block.selection != null) info.put("selection", new JSONObject().put("begin", block.selection[0]).put("end", block.selection[1]));
        return info;
    }

    /** The style of the cluster before the given cluster, or of the first one; text typed there takes it. */
    private static Glyph styleAt(Block block, int cluster) {
        return block.glyphs.isEmpty() ? new Glyph("", 0, "Helvetica", 12) : block.glyphs.get(Math.max(0, Math.min(cluster, block.glyphs.size()) - 1));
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
