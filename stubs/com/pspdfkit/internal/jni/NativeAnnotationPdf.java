// Stand-in for the native PDF engine, which can't be had: reads and writes the SDK's annotation
// properties from and to the PDF annotation dictionaries that Apache PDFBox holds.
package com.pspdfkit.internal.jni;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionAccessors;
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.JavaScriptAction;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.ResetFormAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.internal.annotations.actions.AdditionalActions;
import com.pspdfkit.internal.annotations.actions.AnnotationReference;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.DateConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Moves annotation properties, keyed by the integer constants of AnnotationPropertyConstants,
 * between the SDK and entries of a PDFBox annotation dictionary. read fills a map with only the
 * properties whose entries are present. write sets one property per call and returns false for a
 * key it has no entry for; of actions, it writes only a UriAction that has a URI. Edits to the
 * /BS, /BE and /Measure subdictionaries go into a fresh copy that replaces the old one, so another
 * annotation holding the same dictionary is not changed. Only stamps get a generated appearance,
 * and only when they have none yet.
 */
final class NativeAnnotationPdf {
    /** PDF subtypes of the annotation types, in the order of {@link AnnotationType}. */
    private static final String[] SUBTYPES = {
        null, "Highlight", "StrikeOut", "Underline", "Squiggly", "FreeText", "Text", "Ink", "Square", "Circle",
        "Stamp", "Line", "Link", "RichMedia", "Screen", "FileAttachment", "Sound", "Widget", "Redact", "Caret",
        "Polygon", "PolyLine", "Popup", "Watermark", "TrapNet", "3D"
    };
    private static final COSName SOUND = COSName.getPDFName("Sound");
    private static final String[] BORDER_STYLES = {null, "S", "D", "B", "I", "U"};
    /** Keys of a stamp's title and subtitle, which PDF doesn't define. */
    private static final COSName STAMP_TITLE_KEY = COSName.getPDFName("Title");
    private static final COSName STAMP_SUBTITLE_KEY = COSName.getPDFName("Subtitle");
    /** Keys of an image stamp's image (a stream of its PNG bytes) and of the mark of a signature, which PDF doesn't define either. */
    private static final COSName STAMP_IMAGE_KEY = COSName.getPDFName("Image");
    private static final COSName SIGNATURE_KEY = COSName.getPDFName("IsSignature");
    private static final String[] LINE_ENDS = {
        "None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt", "ROpenArrow", "RClosedArrow", "Slash"
    };
    /** Keys of the additional-actions dictionary, in the order of {@link AnnotationTriggerEvent}. */
    private static final String[] TRIGGER_EVENTS = {"E", "X", "D", "U", "Fo", "Bl", "PO", "PC", "PV", "PI", "K", "F", "V", "C"};

    private NativeAnnotationPdf() {
    }

    static int typeOf(@NonNull COSDictionary annotation) {
        String subtype = annotation.getNameAsString(COSName.SUBTYPE);
        for (int i = 1; i < SUBTYPES.length; i++) {
            if (SUBTYPES[i].equals(subtype)) return i;
        }
        return AnnotationType.NONE.ordinal();
    }

    /** A new, empty annotation dictionary of the given type. */
    @NonNull
    static COSDictionary create(int type) {
        COSDictionary annotation = new COSDictionary();
        annotation.setItem(COSName.TYPE, COSName.ANNOT);
        annotation.setName(COSName.SUBTYPE, SUBTYPES[type]);
        return annotation;
    }

    /** The SDK properties that the dictionary holds. */
    @NonNull
    static Map<Integer, Object> read(@NonNull PDDocument document, @NonNull COSDictionary annotation) {
        Map<Integer, Object> values = new HashMap<>();
        values.put(TYPE, typeOf(annotation));
        readSound(annotation, values);
        COSArray rect = annotation.getCOSArray(COSName.RECT);
        if (rect != null && rect.size() == 4) {
            float[] r = rect.toFloatArray();
            values.put(BOUNDING_BOX, new RectF(Math.min(r[0], r[2]), Math.max(r[1], r[3]), Math.max(r[0], r[2]), Math.min(r[1], r[3])));
        }
        putIfNotNull(values, CONTENTS, annotation.getString(COSName.CONTENTS));
        putIfNotNull(values, NAME, annotation.getString(COSName.NM));
        putIfNotNull(values, CREATOR, annotation.getString(COSName.T));
        putIfNotNull(values, ICON_NAME, annotation.getNameAsString(COSName.NAME));
        putIfNotNull(values, OVERLAY_TEXT, annotation.getString(COSName.getPDFName("OverlayText")));
        putIfNotNull(values, STAMP_TITLE, annotation.getString(STAMP_TITLE_KEY));
        putIfNotNull(values, STAMP_SUBTITLE, annotation.getString(STAMP_SUBTITLE_KEY));
        COSStream image = annotation.getCOSStream(STAMP_IMAGE_KEY);
        try (InputStream data = image == null ? null : image.createInputStream()) {
            if (data != null) values.put(STAMP_IMAGE, data.readAllBytes());
        } catch (IOException e) {
            // An image that can't be decoded is left out.
        }
        if (annotation.containsKey(SIGNATURE_KEY)) values.put(IS_SIGNATURE, annotation.getBoolean(SIGNATURE_KEY, false));
        if (annotation.containsKey(COSName.getPDFName("Repeat"))) {
            values.put(REPEAT_OVERLAY_TEXT, annotation.getBoolean(COSName.getPDFName("Repeat"), false));
        }
        if (annotation.containsKey(COSName.F)) values.put(FLAGS, annotation.getInt(COSName.F));
        // A free text's colour is its text's, the fill colour of its /DA; its fill colour is its background, /C.
        boolean freeText = typeOf(annotation) == AnnotationType.FREETEXT.ordinal();
        putIfNotNull(values, COLOR, freeText ? textColor(annotation.getString(COSName.DA, "")) : color(annotation.getCOSArray(COSName.C)));
        putIfNotNull(values, FILL_COLOR, color(annotation.getCOSArray(freeText ? COSName.C : COSName.IC)));
        putIfNotNull(values, OUTLINE_COLOR, color(annotation.getCOSArray(COSName.getPDFName("OC"))));
        if (annotation.containsKey(COSName.CA)) values.put(ALPHA, annotation.getFloat(COSName.CA));
        if (annotation.containsKey(COSName.ROTATE)) values.put(ROTATION, annotation.getInt(COSName.ROTATE));
        putIfNotNull(values, MODIFICATION_DATE, date(annotation.getString(COSName.M)));
        putIfNotNull(values, CREATION_DATE, date(annotation.getString(COSName.CREATION_DATE)));
        COSDictionary borderStyle = annotation.getCOSDictionary(COSName.BS);
        if (borderStyle != null) {
            if (borderStyle.containsKey(COSName.W)) values.put(BORDER_WIDTH, borderStyle.getFloat(COSName.W));
            String style = borderStyle.getNameAsString(COSName.S);
            for (int i = 1; i < BORDER_STYLES.length; i++) {
                if (BORDER_STYLES[i].equals(style)) values.put(BORDER_STYLE, i);
            }
            COSArray dashes = borderStyle.getCOSArray(COSName.D);
            if (dashes != null) values.put(BORDER_DASH_ARRAY, ints(dashes));
        }
        COSArray inkList = annotation.getCOSArray(COSName.INKLIST);
        if (inkList != null) {
            List<List<PointF>> lines = new ArrayList<>();
            for (COSBase line : inkList) {
                if (line instanceof COSArray) lines.add(points(((COSArray) line).toFloatArray()));
            }
            values.put(INK_LINES, lines);
        }
        COSArray line = annotation.getCOSArray(COSName.L);
        COSArray vertices = annotation.getCOSArray(COSName.VERTICES);
        if (line != null) values.put(POINTS, points(line.toFloatArray()));
        else if (vertices != null) values.put(POINTS, points(vertices.toFloatArray()));
        COSBase lineEnds = annotation.getDictionaryObject(COSName.LE);
        if (lineEnds instanceof COSArray && ((COSArray) lineEnds).size() == 2) {
            values.put(LINE_END_START, lineEnd(((COSArray) lineEnds).getName(0)));
            values.put(LINE_END_END, lineEnd(((COSArray) lineEnds).getName(1)));
        } else if (lineEnds instanceof COSName) {
            values.put(LINE_END_START, lineEnd(((COSName) lineEnds).getName()));
        }
        COSArray quadPoints = annotation.getCOSArray(COSName.QUADPOINTS);
        if (quadPoints != null) {
            float[] q = quadPoints.toFloatArray();
            List<RectF> rects = new ArrayList<>();
            for (int i = 0; i + 7 < q.length; i += 8) {
                float left = Math.min(Math.min(q[i], q[i + 2]), Math.min(q[i + 4], q[i + 6]));
                float right = Math.max(Math.max(q[i], q[i + 2]), Math.max(q[i + 4], q[i + 6]));
                float top = Math.max(Math.max(q[i + 1], q[i + 3]), Math.max(q[i + 5], q[i + 7]));
                float bottom = Math.min(Math.min(q[i + 1], q[i + 3]), Math.min(q[i + 5], q[i + 7]));
                rects.add(new RectF(left, top, right, bottom));
            }
            values.put(RECTS, rects);
        }
        readFont(annotation.getString(COSName.DA, ""), values);
        COSDictionary borderEffect = annotation.getCOSDictionary(COSName.BE);
        if (borderEffect != null) {
            values.put(BORDER_EFFECT, ("C".equals(borderEffect.getNameAsString(COSName.S)) ? BorderEffect.CLOUDY : BorderEffect.NO_EFFECT).ordinal());
            if (borderEffect.containsKey(COSName.I)) values.put(BORDER_EFFECT_INTENSITY, borderEffect.getFloat(COSName.I));
        }
        for (BlendMode blendMode : BlendMode.values()) {
            if (NativeProcessorConfiguration.pdfName(blendMode).equals(annotation.getNameAsString(COSName.BM))) values.put(BLEND_MODE, blendMode.ordinal());
        }
        COSDictionary measure = annotation.getCOSDictionary(COSName.MEASURE);
        if (measure != null) readMeasure(measure, values);
        putIfNotNull(values, ACTION, action(document, annotation));
        putIfNotNull(values, ADDITIONAL_ACTIONS, additionalActions(annotation));
        return values;
    }

    /** Writes a property that PDF annotations hold; returns false for one that they don't. */
    static boolean write(@NonNull COSDictionary annotation, int key, @Nullable Object value) {
        switch (key) {
            case SOUND_SAMPLES:
            case SOUND_SAMPLE_RATE:
            case SOUND_CHANNELS:
            case SOUND_BITS:
            case SOUND_ENCODING:
                writeSound(annotation, key, value);
                return true;
            case BOUNDING_BOX: {
                RectF r = (RectF) value;
                annotation.setItem(COSName.RECT, r == null ? null : floatArray(Math.min(r.left, r.right), Math.min(r.top, r.bottom),
                    Math.max(r.left, r.right), Math.max(r.top, r.bottom)));
                return true;
            }
            case CONTENTS:
                annotation.setString(COSName.CONTENTS, (String) value);
                return true;
            case NAME:
                annotation.setString(COSName.NM, (String) value);
                return true;
            case CREATOR:
                annotation.setString(COSName.T, (String) value);
                return true;
            case ICON_NAME:
                annotation.setName(COSName.NAME, (String) value);
                return true;
            case FLAGS:
                if (value == null) annotation.removeItem(COSName.F);
                else annotation.setInt(COSName.F, (Integer) value);
                return true;
            case COLOR: {
                if (typeOf(annotation) != AnnotationType.FREETEXT.ordinal()) {
                    annotation.setItem(COSName.C, colorArray((Integer) value));
                    return true;
                }
                // The colour operator of the default appearance is written anew, its other operators kept.
                StringBuilder defaultAppearance = new StringBuilder(annotation.getString(COSName.DA, "").replaceAll(TEXT_COLOR_OPERATOR, "").trim());
                COSArray text = colorArray((Integer) value);
                if (text != null) {
                    for (float component : text.toFloatArray()) defaultAppearance.append(' ').append(number(component));
                    defaultAppearance.append(" rg");
                }
                annotation.setString(COSName.DA, defaultAppearance.toString().trim());
                return true;
            }
            case FILL_COLOR:
                annotation.setItem(typeOf(annotation) == AnnotationType.FREETEXT.ordinal() ? COSName.C : COSName.IC, colorArray((Integer) value));
                return true;
            case OUTLINE_COLOR:
                annotation.setItem(COSName.getPDFName("OC"), colorArray((Integer) value));
                return true;
            case ALPHA:
                if (value == null) annotation.removeItem(COSName.CA);
                else annotation.setFloat(COSName.CA, (Float) value);
                return true;
            case MODIFICATION_DATE:
                annotation.setString(COSName.M, value == null ? null : DateConverter.toString(calendar((Date) value)));
                return true;
            case CREATION_DATE:
                annotation.setString(COSName.CREATION_DATE, value == null ? null : DateConverter.toString(calendar((Date) value)));
                return true;
            case BORDER_WIDTH:
                ownDictionary(annotation, COSName.BS).setItem(COSName.W, value == null ? null : new COSFloat((Float) value));
                return true;
            case BORDER_STYLE:
                ownDictionary(annotation, COSName.BS).setName(COSName.S, value == null ? null : BORDER_STYLES[(Integer) value]);
                return true;
            case BORDER_EFFECT:
                ownDictionary(annotation, COSName.BE).setName(COSName.S, value == null || (Integer) value == BorderEffect.NO_EFFECT.ordinal() ? "S" : "C");
                return true;
            case BORDER_EFFECT_INTENSITY:
                ownDictionary(annotation, COSName.BE).setItem(COSName.I, value == null ? null : new COSFloat((Float) value));
                return true;
            case BLEND_MODE:
                annotation.setItem(COSName.BM, value == null ? null : COSName.getPDFName(NativeProcessorConfiguration.pdfName(BlendMode.values()[(Integer) value])));
                return true;
            case FONT_NAME:
            case FONT_SIZE: {
                // The font operator of the default appearance (/DA) is written anew, its other operators kept.
                String defaultAppearance = annotation.getString(COSName.DA, "");
                Map<Integer, Object> font = new HashMap<>();
                readFont(defaultAppearance, font);
                font.put(key, value);
                Object name = font.get(FONT_NAME);
                Object size = font.get(FONT_SIZE);
                String rest = defaultAppearance.replaceAll("/\\S+\\s+\\S+\\s+Tf", "").trim();
                // Without a name or size, those that free text has by default.
                annotation.setString(COSName.DA, ("/" + (name == null ? "Helv" : name) + " " + number(size == null ? 18f : (Float) size) + " Tf " + rest).trim());
                return true;
            }
            case MEASUREMENT_SCALE: {
                Scale scale = (Scale) value;
                if (scale == null) {
                    annotation.removeItem(COSName.MEASURE);
                    return true;
                }
                // The scale ratio (/R) and the factor from PDF points to the real unit (/X's /C, /U).
                COSDictionary measure = ownDictionary(annotation, COSName.MEASURE);
                measure.setName(COSName.TYPE, "Measure");
                measure.setName(COSName.SUBTYPE, "RL");
                measure.setString(COSName.R, number(scale.getValueFrom()) + " " + scale.getUnitFrom() + " = " + number(scale.getValueTo()) + " " + scale.getUnitTo());
                COSDictionary format = numberFormat(measure);
                format.setString(COSName.U, scale.getUnitTo().toString());
                format.setFloat(COSName.C, (float) (scale.getValueTo() / scale.getValueFrom() / NativeUnitFrom.valueOf(scale.getUnitFrom().name()).points));
                return true;
            }
            case MEASUREMENT_PRECISION: {
                // Decimal places (/F /D, /D 10 to their number) or fractions of an inch (/F /F, /D their denominator).
                int precision = value == null ? MeasurementPrecision.TWO_DP.ordinal() : (Integer) value;
                boolean fractions = precision >= MeasurementPrecision.WHOLE_INCH.ordinal();
                COSDictionary format = numberFormat(ownDictionary(annotation, COSName.MEASURE));
                format.setName(COSName.F, fractions ? "F" : "D");
                format.setInt(COSName.D, (int) Math.pow(fractions ? 2 : 10, precision - (fractions ? MeasurementPrecision.WHOLE_INCH.ordinal() : 0)));
                return true;
            }
            case BORDER_DASH_ARRAY: {
                COSArray dashes = null;
                if (value != null) {
                    dashes = new COSArray();
                    for (Object dash : (List<?>) value) dashes.add(COSInteger.get(((Number) dash).longValue()));
                }
                ownDictionary(annotation, COSName.BS).setItem(COSName.D, dashes);
                return true;
            }
            case STAMP_TITLE:
                annotation.setString(STAMP_TITLE_KEY, (String) value);
                return true;
            case STAMP_SUBTITLE:
                annotation.setString(STAMP_SUBTITLE_KEY, (String) value);
                return true;
            case STAMP_IMAGE: {
                COSStream image = value == null ? null : new COSStream();
                try (OutputStream data = image == null ? null : image.createOutputStream()) {
                    if (data != null) data.write((byte[]) value);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                annotation.setItem(STAMP_IMAGE_KEY, image);
                return true;
            }
            case IS_SIGNATURE:
                annotation.setItem(SIGNATURE_KEY, value == null ? null : COSBoolean.getBoolean((Boolean) value));
                return true;
            case INK_LINES: {
                COSArray lines = null;
                if (value != null) {
                    lines = new COSArray();
                    for (Object line : (List<?>) value) lines.add(pointArray((List<?>) line));
                }
                annotation.setItem(COSName.INKLIST, lines);
                return true;
            }
            case POINTS: {
                boolean isLine = typeOf(annotation) == AnnotationType.LINE.ordinal();
                annotation.setItem(isLine ? COSName.L : COSName.VERTICES, value == null ? null : pointArray((List<?>) value));
                return true;
            }
            case LINE_END_START:
            case LINE_END_END: {
                COSBase existing = annotation.getDictionaryObject(COSName.LE);
                COSArray ends = existing instanceof COSArray && ((COSArray) existing).size() == 2
                    ? (COSArray) existing : COSArray.ofCOSNames(List.of("None", "None"));
                ends.set(key == LINE_END_START ? 0 : 1, COSName.getPDFName(LINE_ENDS[value == null ? 0 : (Integer) value]));
                annotation.setItem(COSName.LE, ends);
                return true;
            }
            case RECTS: {
                COSArray quadPoints = null;
                if (value != null) {
                    quadPoints = new COSArray();
                    for (Object o : (List<?>) value) {
                        RectF r = (RectF) o;
                        float top = Math.max(r.top, r.bottom);
                        float bottom = Math.min(r.top, r.bottom);
                        for (float f : new float[] {r.left, top, r.right, top, r.left, bottom, r.right, bottom}) quadPoints.add(new COSFloat(f));
                    }
                }
                annotation.setItem(COSName.QUADPOINTS, quadPoints);
                return true;
            }
            case OVERLAY_TEXT:
                annotation.setString(COSName.getPDFName("OverlayText"), (String) value);
                return true;
            case REPEAT_OVERLAY_TEXT:
                annotation.setItem(COSName.getPDFName("Repeat"), value == null ? null : COSBoolean.getBoolean((Boolean) value));
                return true;
            case ROTATION:
                if (value == null) annotation.removeItem(COSName.ROTATE);
                else annotation.setInt(COSName.ROTATE, (Integer) value);
                return true;
            case ACTION:
                if (value instanceof UriAction && ((UriAction) value).getUri() != null) {
                    COSDictionary uri = new COSDictionary();
                    uri.setName(COSName.S, "URI");
                    uri.setString(COSName.URI, ((UriAction) value).getUri());
                    annotation.setItem(COSName.A, uri);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Gives a stamp that has no appearance one that shows it in its box: its image, else its title (and its
     * subtitle below, half as large) centred in a frame, all in its colour (black when it has none).
     * PDFBox draws no stamps; other annotations are left as they are.
     */
    static void constructStampAppearance(@NonNull PDDocument pdf, @NonNull COSDictionary annotation) {
        COSArray rect = annotation.getCOSArray(COSName.RECT);
        if (typeOf(annotation) != AnnotationType.STAMP.ordinal() || annotation.containsKey(COSName.AP) || rect == null || rect.size() != 4) return;
        PDRectangle box = new PDRectangle(rect);
        PDAppearanceStream appearance = new PDAppearanceStream(pdf);
        appearance.setBBox(box);
        appearance.setResources(new PDResources());
        COSStream image = annotation.getCOSStream(STAMP_IMAGE_KEY);
        try (PDAppearanceContentStream content = new PDAppearanceContentStream(appearance);
             InputStream data = image == null ? null : image.createInputStream()) {
            if (data != null) {
                content.drawImage(PDImageXObject.createFromByteArray(pdf, data.readAllBytes(), null), box.getLowerLeftX(), box.getLowerLeftY(),
                    box.getWidth(), box.getHeight());
            } else {
                COSArray color = annotation.getCOSArray(COSName.C);
                float[] rgb = color != null && color.size() == 3 ? color.toFloatArray() : new float[3];
                float line = Math.min(box.getWidth(), box.getHeight()) / 20;
                content.setStrokingColor(rgb);
                content.setNonStrokingColor(rgb);
                content.setLineWidth(line);
                content.addRect(box.getLowerLeftX() + line / 2, box.getLowerLeftY() + line / 2, box.getWidth() - line, box.getHeight() - line);
                content.stroke();
                // Without a title, the stamp's name (such as /Approved) stands for it.
                String title = annotation.getString(STAMP_TITLE_KEY);
                String subtitle = annotation.getString(STAMP_SUBTITLE_KEY);
                String[] texts = {title != null ? title : annotation.getNameAsString(COSName.NAME), subtitle};
                // Each line's baseline and largest size, as parts of the box's height.
                float[][] lines = subtitle == null ? new float[][] {{0.3f, 0.5f}} : new float[][] {{0.45f, 0.4f}, {0.18f, 0.2f}};
                PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
                for (int i = 0; i < lines.length; i++) {
                    String text = texts[i] == null ? "" : texts[i];
                    float width = font.getStringWidth(text) / 1000;
                    float size = Math.min(box.getHeight() * lines[i][1], width > 0 ? (box.getWidth() - 4 * line) / width : 1);
                    content.beginText();
                    content.setFont(font, size);
                    content.newLineAtOffset(box.getLowerLeftX() + (box.getWidth() - width * size) / 2, box.getLowerLeftY() + box.getHeight() * lines[i][0]);
                    content.showText(text);
                    content.endText();
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // An image that can't be read, or a title that the standard font can't show: the stamp stays without.
            return;
        }
        PDAppearanceDictionary appearances = new PDAppearanceDictionary();
        appearances.setNormalAppearance(appearance);
        annotation.setItem(COSName.AP, appearances);
    }

    /** A sound annotation's sound stream (/Sound): its samples, rate (/R), channels (/C), bits (/B) and encoding (/E). */
    private static void readSound(@NonNull COSDictionary annotation, @NonNull Map<Integer, Object> values) {
        COSBase sound = annotation.getDictionaryObject(SOUND);
        if (!(sound instanceof COSStream)) return;
        COSStream stream = (COSStream) sound;
        try (InputStream samples = stream.createInputStream()) {
            values.put(SOUND_SAMPLES, samples.readAllBytes());
        } catch (IOException e) {
            // Samples that can't be decoded are left out.
        }
        values.put(SOUND_SAMPLE_RATE, Math.round(stream.getFloat(COSName.R, 0)));
        values.put(SOUND_CHANNELS, stream.getInt(COSName.C, 1));
        values.put(SOUND_BITS, stream.getInt(COSName.getPDFName("B"), 8));
        values.put(SOUND_ENCODING, stream.getNameAsString(COSName.getPDFName("E"), "Raw"));
    }

    /** Writes one part of the sound stream, made when the annotation has none; the samples are written unfiltered. */
    private static void writeSound(@NonNull COSDictionary annotation, int key, @Nullable Object value) {
        COSBase existing = annotation.getDictionaryObject(SOUND);
        COSStream stream = existing instanceof COSStream ? (COSStream) existing : new COSStream();
        annotation.setItem(SOUND, stream);
        if (key == SOUND_SAMPLES) {
            try (OutputStream samples = stream.createOutputStream()) {
                samples.write(value == null ? new byte[0] : (byte[]) value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else if (key == SOUND_ENCODING) {
            stream.setName(COSName.getPDFName("E"), (String) value);
        } else {
            String entry = key == SOUND_SAMPLE_RATE ? "R" : key == SOUND_CHANNELS ? "C" : "B";
            stream.setItem(COSName.getPDFName(entry), value == null ? null : COSInteger.get((Integer) value));
        }
    }

    private static void putIfNotNull(Map<Integer, Object> values, int key, @Nullable Object value) {
        if (value != null) values.put(key, value);
    }

    /** The annotation's own copy of its dictionary under the key (such as /BS), which other annotations may share; a new one when it has none. */
    @NonNull
    private static COSDictionary ownDictionary(@NonNull COSDictionary annotation, @NonNull COSName key) {
        COSDictionary dictionary = new COSDictionary();
        COSDictionary existing = annotation.getCOSDictionary(key);
        if (existing != null) dictionary.addAll(existing);
        annotation.setItem(key, dictionary);
        return dictionary;
    }

    /** The measure dictionary's own copy of the first number format of its x axis (/X), made when it has none. */
    @NonNull
    private static COSDictionary numberFormat(@NonNull COSDictionary measure) {
        COSArray formats = measure.getCOSArray(COSName.X);
        formats = formats == null ? new COSArray() : new COSArray(formats.toList());
        COSDictionary format = new COSDictionary();
        format.setName(COSName.TYPE, "NumberFormat");
        if (formats.size() > 0 && formats.getObject(0) instanceof COSDictionary) format.addAll((COSDictionary) formats.getObject(0));
        if (formats.size() > 0) formats.set(0, format);
        else formats.add(format);
        measure.setItem(COSName.X, formats);
        return format;
    }

    /** A measurement's scale from its measure dictionary's ratio (/R, such as "1 in = 4 ft") and its precision from the number format. */
    private static void readMeasure(@NonNull COSDictionary measure, @NonNull Map<Integer, Object> values) {
        String[] ratio = measure.getString(COSName.R, "").trim().split("\\s+");
        try {
            if (ratio.length == 5 && ratio[2].equals("=")) {
                values.put(MEASUREMENT_SCALE, new Scale(Float.parseFloat(ratio[0]), Scale.UnitFrom.valueOf(ratio[1].toUpperCase(Locale.ROOT)),
                    Float.parseFloat(ratio[3]), Scale.UnitTo.valueOf(ratio[4].toUpperCase(Locale.ROOT))));
            }
        } catch (IllegalArgumentException e) {
            // A ratio in other units or words is left out.
        }
        COSArray formats = measure.getCOSArray(COSName.X);
        COSBase first = formats == null || formats.size() == 0 ? null : formats.getObject(0);
        if (!(first instanceof COSDictionary) || !((COSDictionary) first).containsKey(COSName.D)) return;
        COSDictionary format = (COSDictionary) first;
        boolean fractions = "F".equals(format.getNameAsString(COSName.F));
        int steps = (int) Math.round(Math.log(Math.max(1, format.getInt(COSName.D))) / Math.log(fractions ? 2 : 10));
        values.put(MEASUREMENT_PRECISION, Math.min(steps, 4) + (fractions ? MeasurementPrecision.WHOLE_INCH.ordinal() : 0));
    }

    /** The default appearance's font name and size (its "/Name size Tf" operator). */
    private static void readFont(@NonNull String defaultAppearance, @NonNull Map<Integer, Object> values) {
        String[] tokens = defaultAppearance.trim().split("\\s+");
        for (int i = 2; i < tokens.length; i++) {
            if (tokens[i].equals("Tf") && tokens[i - 2].startsWith("/")) {
                values.put(FONT_NAME, tokens[i - 2].substring(1));
                try {
                    values.put(FONT_SIZE, Float.parseFloat(tokens[i - 1]));
                } catch (NumberFormatException ignored) {
                    // A size that isn't a number is left out.
                }
            }
        }
    }

    /** The operands and operator that set the fill colour in a default appearance (/DA). */
    private static final String TEXT_COLOR_OPERATOR = "(-?[\\d.]+\\s+){1,4}(rg|g|k)\\b";

    /** The fill colour that a default appearance (/DA) sets last. */
    @Nullable
    private static Integer textColor(@NonNull String defaultAppearance) {
        Matcher operator = Pattern.compile(TEXT_COLOR_OPERATOR).matcher(defaultAppearance);
        Integer color = null;
        while (operator.find()) {
            COSArray components = new COSArray();
            for (String operand : operator.group().trim().split("\\s+")) {
                if (Character.isLetter(operand.charAt(0))) break;
                components.add(new COSFloat(Float.parseFloat(operand)));
            }
            color = color(components);
        }
        return color;
    }

    /** The number as PDF writes it: no trailing zeros. */
    @NonNull
    private static String number(float value) {
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    @Nullable
    private static Integer color(@Nullable COSArray components) {
        if (components == null) return null;
        float[] c = components.toFloatArray();
        switch (c.length) {
            case 1:
                return Color.rgb(Math.round(c[0] * 255), Math.round(c[0] * 255), Math.round(c[0] * 255));
            case 3:
                return Color.rgb(Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255));
            case 4:
                return Color.rgb(Math.round((1 - c[0]) * (1 - c[3]) * 255), Math.round((1 - c[1]) * (1 - c[3]) * 255),
                    Math.round((1 - c[2]) * (1 - c[3]) * 255));
            default:
                return null;
        }
    }

    @Nullable
    private static COSArray colorArray(@Nullable Integer color) {
        if (color == null || Color.alpha(color) == 0) return null;
        return floatArray(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
    }

    @Nullable
    private static Date date(@Nullable String pdfDate) {
        Calendar calendar = pdfDate == null ? null : DateConverter.toCalendar(pdfDate);
        return calendar == null ? null : new ImmutableDate(calendar.getTime());
    }

    @NonNull
    private static Calendar calendar(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @NonNull
    private static List<PointF> points(@NonNull float[] coordinates) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i + 1 < coordinates.length; i += 2) points.add(new PointF(coordinates[i], coordinates[i + 1]));
        return points;
    }

    @NonNull
    private static COSArray pointArray(@NonNull List<?> points) {
        COSArray array = new COSArray();
        for (Object o : points) {
            array.add(new COSFloat(((PointF) o).x));
            array.add(new COSFloat(((PointF) o).y));
        }
        return array;
    }

    @NonNull
    private static List<Integer> ints(@NonNull COSArray array) {
        List<Integer> ints = new ArrayList<>();
        for (COSBase value : array) {
            if (value instanceof COSNumber) ints.add(((COSNumber) value).intValue());
        }
        return ints;
    }

    private static int lineEnd(@Nullable String name) {
        for (int i = 0; i < LINE_ENDS.length; i++) {
            if (LINE_ENDS[i].equals(name)) return i;
        }
        return LineEndType.NONE.ordinal();
    }

    /** The annotation's action (URI, a go-to within the document, or one of {@link #otherAction}), from /A or /Dest. */
    @Nullable
    private static Action action(@NonNull PDDocument document, @NonNull COSDictionary annotation) {
        COSDictionary action = annotation.getCOSDictionary(COSName.A);
        COSBase destination = annotation.getDictionaryObject(COSName.DEST);
        if (action != null) {
            String kind = action.getNameAsString(COSName.S);
            if ("URI".equals(kind)) return new UriAction(action.getString(COSName.URI));
            if ("GoTo".equals(kind)) destination = action.getDictionaryObject(COSName.D);
            Action other = otherAction(kind, action);
            if (other != null) return other;
        }
        int pageIndex = pageIndexOf(document, destination);
        return pageIndex < 0 ? null : new GoToAction(pageIndex);
    }

    /**
     * A go-to-embedded (/T /N, or /F, and a page number in /D), hide (/T, /H), rendition (/OP, /AN),
     * rich media execute (/TA, /CMD /C) or reset form (/Fields, /Flags) action; null for others.
     */
    @Nullable
    private static Action otherAction(@Nullable String kind, @NonNull COSDictionary action) {
        if ("GoToE".equals(kind)) {
            COSDictionary target = action.getCOSDictionary(COSName.T);
            String pdfPath = target != null ? target.getString(COSName.N) : action.getString(COSName.F);
            COSBase destination = action.getDictionaryObject(COSName.D);
            COSBase page = destination instanceof COSArray && ((COSArray) destination).size() > 0 ? ((COSArray) destination).getObject(0) : null;
            return pdfPath == null ? null : new GoToEmbeddedAction(pdfPath, page instanceof COSInteger ? ((COSInteger) page).intValue() : 0, null);
        }
        if ("Hide".equals(kind)) {
            COSBase targets = action.getItem(COSName.T);
            List<AnnotationReference> references = new ArrayList<>();
            for (COSBase target : targets instanceof COSArray ? (COSArray) targets : java.util.Collections.singletonList(targets)) {
                if (target instanceof COSString) {
                    references.add(new AnnotationReference(((COSString) target).getString()));
                } else if (objectNumberOf(target) != null) {
                    references.add(new AnnotationReference(objectNumberOf(target), 0));
                }
            }
            return ActionAccessors.createHideAction(references, action.getBoolean(COSName.getPDFName("H"), true), null);
        }
        if ("Rendition".equals(kind)) {
            Integer screen = objectNumberOf(action.getItem(COSName.getPDFName("AN")));
            int operation = action.getInt(COSName.getPDFName("OP"), -1);
            if (screen == null || operation < 0 || operation >= RenditionAction.RenditionActionType.values().length) return null;
            return new RenditionAction(RenditionAction.RenditionActionType.values()[operation], screen, null);
        }
        if ("RichMediaExecute".equals(kind)) {
            Integer richMedia = objectNumberOf(action.getItem(COSName.getPDFName("TA")));
            COSDictionary command = action.getCOSDictionary(COSName.getPDFName("CMD"));
            String name = command == null ? null : command.getString(COSName.C);
            for (RichMediaExecuteAction.RichMediaExecuteActionType type : RichMediaExecuteAction.RichMediaExecuteActionType.values()) {
                if (richMedia != null && type.name().equalsIgnoreCase(name)) return new RichMediaExecuteAction(type, richMedia, null);
            }
            return null;
        }
        if ("ResetForm".equals(kind)) {
            COSArray fields = action.getCOSArray(COSName.FIELDS);
            // Without /Fields the whole form is reset: no field is left out.
            if (fields == null) return new ResetFormAction(new ArrayList<>(), true, null);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < fields.size(); i++) {
                COSBase field = fields.getObject(i);
                if (field instanceof COSString) names.add(((COSString) field).getString());
                else if (field instanceof COSDictionary) names.add(fullyQualifiedName((COSDictionary) field));
            }
            return new ResetFormAction(names, (action.getInt(COSName.FLAGS, 0) & 1) != 0, null);
        }
        return null;
    }

    /** The field's name with those of its parents, dot-separated. */
    @NonNull
    private static String fullyQualifiedName(@NonNull COSDictionary field) {
        String name = field.getString(COSName.T);
        COSDictionary parent = field.getCOSDictionary(COSName.PARENT);
        if (parent == null || parent.getString(COSName.T) == null) return name == null ? "" : name;
        return fullyQualifiedName(parent) + "." + (name == null ? "" : name);
    }

    /**
     * The JavaScript actions of the annotation's additional actions and, for a widget, those of its
     * form field (its parent); null when there are none.
     */
    @Nullable
    private static AdditionalActions additionalActions(@NonNull COSDictionary annotation) {
        AdditionalActions actions = new AdditionalActions();
        for (COSDictionary owner : new COSDictionary[] {annotation, annotation.getCOSDictionary(COSName.PARENT)}) {
            COSDictionary triggers = owner == null ? null : owner.getCOSDictionary(COSName.AA);
            for (int i = 0; triggers != null && i < TRIGGER_EVENTS.length; i++) {
                COSDictionary action = triggers.getCOSDictionary(COSName.getPDFName(TRIGGER_EVENTS[i]));
                AnnotationTriggerEvent event = AnnotationTriggerEvent.values()[i];
                String script = action == null || !"JavaScript".equals(action.getNameAsString(COSName.S)) ? null : new PDActionJavaScript(action).getAction();
                if (script != null && actions.getAction(event) == null) actions.setAction(event, new JavaScriptAction(script, null));
            }
        }
        return actions.isEmpty() ? null : actions;
    }

    /** The page index that an explicit destination ([page /XYZ ...]) points at, or -1. */
    static int pageIndexOf(@NonNull PDDocument document, @Nullable COSBase destination) {
        if (!(destination instanceof COSArray) || ((COSArray) destination).size() == 0) return -1;
        COSBase page = ((COSArray) destination).getObject(0);
        if (page instanceof COSInteger) return ((COSInteger) page).intValue();
        if (page instanceof COSDictionary) return document.getPages().indexOf(new PDPage((COSDictionary) page));
        return -1;
    }

    /** The PDF object number of the dictionary, or null when it isn't an indirect object. */
    @Nullable
    static Integer objectNumberOf(@Nullable COSBase entry) {
        if (entry instanceof COSObject && ((COSObject) entry).getKey() != null) {
            return (int) ((COSObject) entry).getKey().getNumber();
        }
        COSDictionary dictionary = entry instanceof COSDictionary ? (COSDictionary) entry : null;
        return dictionary != null && dictionary.getKey() != null ? (int) dictionary.getKey().getNumber() : null;
    }

    @NonNull
    private static COSArray floatArray(float... values) {
        COSArray array = new COSArray();
        array.setFloatArray(values);
        return array;
    }
}
