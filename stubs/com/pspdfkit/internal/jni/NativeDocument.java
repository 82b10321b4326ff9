// Stand-in for the native PDF engine, which can't be had: a PDF document opened with Apache PDFBox,
// which reads its pages and renders them.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class NativeDocument {
    @NonNull private final PDDocument pdf;
    @NonNull private final String uid;
    @NonNull private final NativeAnnotationManager annotationManager;
    @NonNull private final NativeFormManager formManager;
    private boolean changed;

    private NativeDocument(@NonNull PDDocument pdf, @NonNull String uid) {
        this.pdf = pdf;
        this.uid = uid;
        this.annotationManager = new NativeAnnotationManager(this);
        this.formManager = new NativeFormManager(this);
    }

    /** Opens the PDF; throws for data that isn't a PDF or a wrong password. */
    @NonNull
    public static NativeDocument open(@NonNull byte[] data, @Nullable String password) throws IOException {
        return new NativeDocument(Loader.loadPDF(data, password == null ? "" : password), digest(data));
    }

    @NonNull
    PDDocument pdf() {
        return pdf;
    }

    void markChanged() {
        changed = true;
    }

    /** Whether annotations were changed since the document was opened. */
    public boolean hasChanges() {
        return changed;
    }

    /** A digest of the document's data. */
    @NonNull
    public String getUid() {
        return uid;
    }

    public int getPageCount() {
        return pdf.getNumberOfPages();
    }

    /** Rotation of the page, 0, 90, 180 or 270 degrees clockwise. */
    public int getPageRotation(int pageIndex) {
        return ((pdf.getPage(pageIndex).getRotation() % 360) + 360) % 360;
    }

    /** Width and height of the page as shown (rotated), in PDF points. */
    @NonNull
    public float[] getPageSize(int pageIndex) {
        PDRectangle box = pdf.getPage(pageIndex).getCropBox();
        return getPageRotation(pageIndex) % 180 == 0 ? new float[] {box.getWidth(), box.getHeight()} : new float[] {box.getHeight(), box.getWidth()};
    }

    /** Whether the PDF's access permissions grant the permission of the given name (of the SDK's DocumentPermissions). */
    public boolean hasPermission(@NonNull String permission) {
        AccessPermission access = pdf.getCurrentAccessPermission();
        switch (permission) {
            case "PRINTING": return access.canPrint();
            case "MODIFICATION": return access.canModify();
            case "EXTRACT": return access.canExtractContent();
            case "ANNOTATIONS_AND_FORMS": return access.canModifyAnnotations();
            case "FILL_FORMS": return access.canFillInForm();
            case "EXTRACT_ACCESSIBILITY": return access.canExtractForAccessibility();
            case "ASSEMBLE": return access.canAssembleDocument();
            case "PRINT_HIGH_QUALITY": return access.canPrintFaithful();
            default: return false;
        }
    }

    /** The title in the document's information dictionary, or null. */
    @Nullable
    public String getTitle() {
        return pdf.getDocumentInformation().getTitle();
    }

    @NonNull
    public NativeAnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    @NonNull
    public NativeFormManager getFormManager() {
        return formManager;
    }

    /**
     * Renders the region of the page that starts at (regionX, regionY) into the bitmap, for a whole
     * page of pageWidth x pageHeight pixels. The given annotations are left out.
     */
    public void renderPage(int pageIndex, @NonNull Bitmap bitmap, int regionX, int regionY, int pageWidth, int pageHeight,
                           @Nullable Collection<NativeAnnotation> excludedAnnotations) throws IOException {
        float[] size = getPageSize(pageIndex);
        Set<Object> excluded = new HashSet<>();
        if (excludedAnnotations != null) {
            for (NativeAnnotation annotation : excludedAnnotations) excluded.add(annotation.dictionary);
        }
        PDFRenderer renderer = new PDFRenderer(pdf);
        renderer.setAnnotationsFilter(annotation -> !excluded.contains(annotation.getCOSObject()));
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setBackground(java.awt.Color.WHITE);
        graphics.clearRect(0, 0, image.getWidth(), image.getHeight());
        graphics.translate(-regionX, -regionY);
        graphics.scale(pageWidth / size[0], pageHeight / size[1]);
        renderer.renderPageToGraphics(pageIndex, graphics, 1f);
        graphics.dispose();
        NativeAnnotationRenderer.copyPixels(image, bitmap);
    }

    private static String digest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    PDPage page(int pageIndex) {
        return pdf.getPage(pageIndex);
    }
}
