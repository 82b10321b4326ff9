// Stand-in for the native PDF engine, which can't be had: a PDF document opened with Apache PDFBox,
// which reads its pages, metadata, outline, page labels, page binding, page text and embedded files, keeps
// bookmarks in the catalog, renders the pages and saves the document.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters;
import com.pspdfkit.internal.fbs.Color;
import com.pspdfkit.internal.fbs.OutlineElement;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NativeDocument {
    @NonNull private final PDDocument pdf;
    @NonNull private final String uid;
    @NonNull private final NativeAnnotationManager annotationManager;
    @NonNull private final NativeFormManager formManager;
    private boolean changed;
    @Nullable private HashMap<String, String> metadata;
    @Nullable private String[] pageLabels;

    private NativeDocument(@NonNull PDDocument pdf, @NonNull String uid) {
        this.pdf = pdf;
        this.uid = uid;
        this.annotationManager = new NativeAnnotationManager(this);
        this.formManager = new NativeFormManager(this);
    }

    /** Opens the PDF; throws for data that isn't a PDF or a wrong password. */
    @NonNull
    public static NativeDocument open(@NonNull byte[] data, @Nullable String password) throws IOException {
        try {
            return new NativeDocument(Loader.loadPDF(data, password == null ? "" : password), digest(data));
        } catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
            throw new com.pspdfkit.exceptions.InvalidPasswordException(e.getMessage() == null ? "Wrong password" : e.getMessage());
        }
    }

    /** Makes a document of one page that shows the image (JPEG or PNG), a point for each of its pixels. */
    @NonNull
    public static NativeDocument openImage(@NonNull byte[] data) throws IOException {
        final PDDocument pdf = new PDDocument();
        try {
            final PDImageXObject image = PDImageXObject.createFromByteArray(pdf, data, "image");
            final PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
            pdf.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                content.drawImage(image, 0, 0);
            }
        } catch (IllegalArgumentException | IOException e) {
            pdf.close();
            throw new IOException("The data is no image that can be read.", e);
        }
        return new NativeDocument(pdf, digest(data));
    }

    @NonNull
    PDDocument pdf() {
        return pdf;
    }

    synchronized void markChanged() {
        changed = true;
    }

    /** Whether annotations, bookmarks or the page binding were changed since the document was opened or saved. */
    public synchronized boolean hasChanges() {
        return changed;
    }

    /** Writes the document to the file and starts counting changes anew. */
    public synchronized void save(@NonNull String path) throws IOException {
        pdf.save(new File(path));
        changed = false;
    }

    /** A digest of the document's data. */
    @NonNull
    public String getUid() {
        return uid;
    }

    public synchronized int getPageCount() {
        return pdf.getNumberOfPages();
    }

    /** Rotation of the page, 0, 90, 180 or 270 degrees clockwise. */
    public synchronized int getPageRotation(int pageIndex) {
        return ((pdf.getPage(pageIndex).getRotation() % 360) + 360) % 360;
    }

    /** Width and height of the page as shown (rotated), in PDF points. */
    @NonNull
    public synchronized float[] getPageSize(int pageIndex) {
        PDRectangle box = pdf.getPage(pageIndex).getCropBox();
        return getPageRotation(pageIndex) % 180 == 0 ? new float[] {box.getWidth(), box.getHeight()} : new float[] {box.getHeight(), box.getWidth()};
    }

    /** Whether the PDF's access permissions grant the permission of the given name (of the SDK's DocumentPermissions). */
    public synchronized boolean hasPermission(@NonNull String permission) {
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
    public synchronized String getTitle() {
        return pdf.getDocumentInformation().getTitle();
    }

    /**
     * The text entries of the information dictionary (dates as PDF date strings), read once; the map is
     * kept and the SDK updates it as it writes entries.
     */
    @NonNull
    public synchronized HashMap<String, String> getMetadata() {
        if (metadata == null) {
            metadata = new HashMap<>();
            COSDictionary info = pdf.getDocumentInformation().getCOSObject();
            for (COSName key : info.keySet()) {
                COSBase value = info.getDictionaryObject(key);
                if (value instanceof COSString) metadata.put(key.getName(), ((COSString) value).getString());
            }
        }
        return metadata;
    }

    /** The page's label from the document's page labels, or null when the document has none. */
    @Nullable
    public synchronized String getPageLabel(int pageIndex) throws IOException {
        if (pageLabels == null) {
            PDPageLabels labels = pdf.getDocumentCatalog().getPageLabels();
            pageLabels = labels == null ? new String[0] : labels.getLabelsByPageIndices();
        }
        return pageIndex >= 0 && pageIndex < pageLabels.length ? pageLabels[pageIndex] : null;
    }

    /** The binding from the reading direction of the viewer preferences (/Direction: L2R left edge, R2L right edge). */
    @NonNull
    public synchronized PageBinding getPageBinding() {
        PDViewerPreferences preferences = pdf.getDocumentCatalog().getViewerPreferences();
        String direction = preferences == null ? null : preferences.getReadingDirection();
        if (PDViewerPreferences.READING_DIRECTION.L2R.name().equals(direction)) return PageBinding.LEFT_EDGE;
        if (PDViewerPreferences.READING_DIRECTION.R2L.name().equals(direction)) return PageBinding.RIGHT_EDGE;
        return PageBinding.UNKNOWN;
    }

    /** Sets the reading direction of the viewer preferences; UNKNOWN removes it. */
    public synchronized void setPageBinding(@NonNull PageBinding pageBinding) {
        PDDocumentCatalog catalog = pdf.getDocumentCatalog();
        PDViewerPreferences preferences = catalog.getViewerPreferences();
        if (preferences == null) {
            preferences = new PDViewerPreferences(new COSDictionary());
            catalog.setViewerPreferences(preferences);
        }
        if (pageBinding == PageBinding.UNKNOWN) {
            preferences.getCOSObject().removeItem(COSName.DIRECTION);
        } else {
            preferences.setReadingDirection(pageBinding == PageBinding.LEFT_EDGE ? PDViewerPreferences.READING_DIRECTION.L2R : PDViewerPreferences.READING_DIRECTION.R2L);
        }
        changed = true;
    }

    /**
     * The outline as the engine's FlatBuffers message: a root element (without title) whose children are
     * the outline's entries; null when the document has no outline.
     */
    @Nullable
    public synchronized byte[] getOutline() throws IOException {
        PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
        if (outline == null) return null;
        FlatBufferBuilder builder = new FlatBufferBuilder();
        builder.finish(outlineElement(builder, outline));
        return builder.sizedByteArray();
    }

    private int outlineElement(@NonNull FlatBufferBuilder builder, @NonNull PDOutlineNode node) throws IOException {
        List<Integer> children = new ArrayList<>();
        for (PDOutlineItem child : node.children()) children.add(outlineElement(builder, child));
        int childrenVector = OutlineElement.createChildrenVector(builder, children.stream().mapToInt(Integer::intValue).toArray());
        PDOutlineItem item = node instanceof PDOutlineItem ? (PDOutlineItem) node : null;
        int title = item == null || item.getTitle() == null ? 0 : builder.createString(item.getTitle());
        PDPage destination = item == null ? null : item.findDestinationPage(pdf);
        PDAction itemAction = item == null ? null : item.getAction();
        Action entryAction = destination != null ? new GoToAction(pdf.getPages().indexOf(destination))
            : itemAction instanceof PDActionURI ? new UriAction(((PDActionURI) itemAction).getURI()) : null;
        int action = entryAction == null ? 0 : ActionFlatbufferConverters.toFbsAction(builder, entryAction);
        OutlineElement.startOutlineElement(builder);
        if (title != 0) OutlineElement.addTitle(builder, title);
        if (item != null) {
            OutlineElement.addIsExpanded(builder, item.isNodeOpen());
            OutlineElement.addColor(builder, Color.createColor(builder, 0xFF000000L | item.getTextColor().toRGB()));
            OutlineElement.addIsBoldStyle(builder, item.isBold());
            OutlineElement.addIsItalicStyle(builder, item.isItalic());
        }
        if (action != 0) OutlineElement.addAction(builder, action);
        OutlineElement.addChildren(builder, childrenVector);
        return OutlineElement.endOutlineElement(builder);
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
     * page of pageWidth x pageHeight pixels. The given annotations are left out, as is one just created whose rect
     * isn't written yet, as drawAnnotation leaves it out. PDFBox reads a document from one thread at a time, so
     * renderings wait for each other.
     */
    public synchronized void renderPage(int pageIndex, @NonNull Bitmap bitmap, int regionX, int regionY, int pageWidth, int pageHeight,
                           @Nullable Collection<NativeAnnotation> excludedAnnotations) throws IOException {
        float[] size = getPageSize(pageIndex);
        Set<Object> excluded = new HashSet<>();
        if (excludedAnnotations != null) {
            for (NativeAnnotation annotation : excludedAnnotations) excluded.add(annotation.dictionary);
        }
        // Reading the page's annotations gives its stamps that have no appearance one.
        annotationManager.getAnnotations(pageIndex);
        PDFRenderer renderer = new PDFRenderer(pdf);
        renderer.setAnnotationsFilter(annotation -> !excluded.contains(annotation.getCOSObject())
            && annotation.getCOSObject().containsKey(COSName.RECT));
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

    /** The text of the page, as PDFBox extracts it. */
    @NonNull
    public synchronized String getPageText(int pageIndex) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(pageIndex + 1);
        stripper.setEndPage(pageIndex + 1);
        return stripper.getText(pdf);
    }

    /**
     * The boxes of the page's words, each as {left, top, right, bottom} in PDF points with y
     * upwards (top above bottom).
     */
    @NonNull
    public synchronized List<float[]> getPageTextRects(int pageIndex) throws IOException {
        final float pageHeight = getPageSize(pageIndex)[1];
        final List<float[]> rects = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                float[] word = null;
                for (TextPosition position : positions) {
                    if (position.getUnicode().trim().isEmpty()) {
                        word = null;
                        continue;
                    }
                    float left = position.getXDirAdj();
                    float bottom = pageHeight - position.getYDirAdj();
                    float top = bottom + position.getHeightDir();
                    float right = left + position.getWidthDirAdj();
                    if (word == null) {
                        word = new float[] {left, top, right, bottom};
                        rects.add(word);
                    } else {
                        word[0] = Math.min(word[0], left);
                        word[1] = Math.max(word[1], top);
                        word[2] = Math.max(word[2], right);
                        word[3] = Math.min(word[3], bottom);
                    }
                }
            }
        };
        stripper.setStartPage(pageIndex + 1);
        stripper.setEndPage(pageIndex + 1);
        stripper.getText(pdf);
        return rects;
    }

    /**
     * The files of the catalog's EmbeddedFiles name tree in the tree's order; with includeFileAnnotations also
     * the files of the pages' file attachment annotations.
     */
    @NonNull
    public synchronized ArrayList<NativeEmbeddedFile> getEmbeddedFiles(boolean includeFileAnnotations) throws IOException {
        ArrayList<NativeEmbeddedFile> files = new ArrayList<>();
        PDDocumentNameDictionary names = pdf.getDocumentCatalog().getNames();
        PDEmbeddedFilesNameTreeNode tree = names == null ? null : names.getEmbeddedFiles();
        if (tree != null) addEmbeddedFiles(tree, files);
        if (includeFileAnnotations) {
            for (PDPage page : pdf.getPages()) {
                for (PDAnnotation annotation : page.getAnnotations()) {
                    if (annotation instanceof PDAnnotationFileAttachment
                        && ((PDAnnotationFileAttachment) annotation).getFile() instanceof PDComplexFileSpecification) {
                        files.add(embeddedFile((PDComplexFileSpecification) ((PDAnnotationFileAttachment) annotation).getFile()));
                    }
                }
            }
        }
        return files;
    }

    private void addEmbeddedFiles(@NonNull PDNameTreeNode<PDComplexFileSpecification> node, @NonNull List<NativeEmbeddedFile> files)
        throws IOException {
        Map<String, PDComplexFileSpecification> entries = node.getNames();
        if (entries != null) {
            for (PDComplexFileSpecification specification : entries.values()) files.add(embeddedFile(specification));
        }
        List<PDNameTreeNode<PDComplexFileSpecification>> kids = node.getKids();
        if (kids != null) {
            for (PDNameTreeNode<PDComplexFileSpecification> kid : kids) addEmbeddedFiles(kid, files);
        }
    }

    @NonNull
    NativeEmbeddedFile embeddedFile(@NonNull PDComplexFileSpecification specification) {
        PDEmbeddedFile file = specification.getEmbeddedFileUnicode() != null ? specification.getEmbeddedFileUnicode() : specification.getEmbeddedFile();
        String name = specification.getFileUnicode() != null ? specification.getFileUnicode() : specification.getFile();
        return new NativeEmbeddedFile(this, name == null ? "" : name, file == null ? -1 : file.getSize(), file);
    }

    /** The bookmarks kept in the catalog's /PSPDFKit dictionary (an array of /UUID, /Name, /Page, /SortKey dictionaries). */
    @NonNull
    public synchronized ArrayList<NativeBookmark> getBookmarks() {
        ArrayList<NativeBookmark> bookmarks = new ArrayList<>();
        COSBase store = pdf.getDocumentCatalog().getCOSObject().getDictionaryObject(PSPDFKIT);
        COSArray entries = store instanceof COSDictionary ? ((COSDictionary) store).getCOSArray(BOOKMARKS) : null;
        if (entries == null) return bookmarks;
        for (int i = 0; i < entries.size(); i++) {
            if (!(entries.getObject(i) instanceof COSDictionary)) continue;
            COSDictionary entry = (COSDictionary) entries.getObject(i);
            int sortKey = entry.getInt(SORT_KEY, -1);
            bookmarks.add(new NativeBookmark(entry.getString(UUID), entry.getString(COSName.NAME), entry.getInt(COSName.PAGE), sortKey < 0 ? null : sortKey));
        }
        return bookmarks;
    }

    /** Replaces the bookmarks kept in the catalog; they are written when the document is saved. */
    public synchronized void setBookmarks(@NonNull List<NativeBookmark> bookmarks) {
        COSArray entries = new COSArray();
        for (NativeBookmark bookmark : bookmarks) {
            COSDictionary entry = new COSDictionary();
            entry.setString(UUID, bookmark.getUuid());
            if (bookmark.getName() != null) entry.setString(COSName.NAME, bookmark.getName());
            entry.setInt(COSName.PAGE, bookmark.getPageIndex());
            if (bookmark.getSortKey() != null) entry.setInt(SORT_KEY, bookmark.getSortKey());
            entries.add(entry);
        }
        COSDictionary store = new COSDictionary();
        store.setItem(BOOKMARKS, entries);
        pdf.getDocumentCatalog().getCOSObject().setItem(PSPDFKIT, store);
        changed = true;
    }

    private static final COSName PSPDFKIT = COSName.getPDFName("PSPDFKit");
    private static final COSName BOOKMARKS = COSName.getPDFName("Bookmarks");
    private static final COSName UUID = COSName.getPDFName("UUID");
    private static final COSName SORT_KEY = COSName.getPDFName("SortKey");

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
    synchronized PDPage page(int pageIndex) {
        return pdf.getPage(pageIndex);
    }
}
