// Stand-in for the native PDF engine, which can't be had: draws one annotation's appearance into a
// bitmap by rendering it alone with Apache PDFBox.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public final class NativeAnnotationRenderer {

    private NativeAnnotationRenderer() {
    }

    /** Draws the annotation's appearance scaled into the rect (x, y, width, height) of the bitmap. */
    public static void drawAnnotation(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int x, int y, int width, int height,
                                      @NonNull NativeAnnotationRenderingConfig config) throws IOException {
        synchronized (annotation.document) {
            COSArray rect = annotation.dictionary.getCOSArray(COSName.RECT);
            if (rect == null) return;
            render(annotation.dictionary, new PDRectangle(rect), bitmap, x, y, width, height, config);
        }
    }

    /** Draws raw appearance-stream data (PDF drawing operators) over the bounding box (PDF coordinates, top above bottom). */
    public static void drawRawAPStream(@NonNull NativeDataProvider data, int pageIndex, @NonNull RectF boundingBox, @NonNull Bitmap bitmap,
                                       int x, int y, int width, int height, @NonNull NativeAnnotationRenderingConfig config) throws IOException {
        PDRectangle box = new PDRectangle(boundingBox.left, boundingBox.bottom, boundingBox.width(), boundingBox.top - boundingBox.bottom);
        COSStream stream = new COSStream();
        try (OutputStream out = stream.createOutputStream()) {
            out.write(data.read(data.getSize(), 0));
        }
        stream.setItem(COSName.TYPE, COSName.XOBJECT);
        stream.setItem(COSName.SUBTYPE, COSName.FORM);
        stream.setItem(COSName.BBOX, box.getCOSArray());
        COSDictionary appearance = new COSDictionary();
        appearance.setItem(COSName.N, stream);
        COSDictionary annotation = NativeAnnotationPdf.create(com.pspdfkit.annotations.AnnotationType.SQUARE.ordinal());
        annotation.setItem(COSName.RECT, box.getCOSArray());
        annotation.setItem(COSName.AP, appearance);
        render(annotation, box, bitmap, x, y, width, height, config);
    }

    private static void render(COSDictionary annotation, PDRectangle box, Bitmap bitmap, int x, int y, int width, int height,
                               NativeAnnotationRenderingConfig config) throws IOException {
        if (width <= 0 || height <= 0 || box.getWidth() <= 0 || box.getHeight() <= 0) return;
        try (PDDocument single = new PDDocument()) {
            PDPage page = new PDPage(box);
            COSArray annots = new COSArray();
            annots.add(annotation);
            page.getCOSObject().setItem(COSName.ANNOTS, annots);
            single.addPage(page);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setBackground(new java.awt.Color(0, 0, 0, 0));
            graphics.scale(width / box.getWidth(), height / box.getHeight());
            new PDFRenderer(single).renderPageToGraphics(0, graphics, 1f);
            graphics.dispose();
            int[] pixels = new int[width * height];
            image.getRGB(0, 0, width, height, pixels, 0, width);
            for (int i = 0; i < pixels.length; i++) pixels[i] = filter(pixels[i], config);
            bitmap.setPixels(pixels, 0, width, x, y, width, height);
        }
    }

    /** The colour as the config asks: grey, then inverted. */
    private static int filter(int argb, NativeAnnotationRenderingConfig config) {
        int alpha = argb >>> 24;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        if (config.toGrayscale) red = green = blue = Math.round(0.299f * red + 0.587f * green + 0.114f * blue);
        if (config.invertColors) {
            red = 255 - red;
            green = 255 - green;
            blue = 255 - blue;
        }
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    static void copyPixels(@NonNull BufferedImage image, @NonNull Bitmap bitmap) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
        bitmap.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    }
}
