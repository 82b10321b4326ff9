// Stand-in for the native PDF engine, which can't be had: a document's metadata, the entries of its
// information dictionary and the properties of its XMP metadata stream, read and written through Apache
// PDFBox (the XMP packet as XML with the JDK's DOM).
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/** The options arguments (0 from the SDK) choose nothing here. */
public final class NativeDocumentMetadata {
    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String EMPTY_XMP = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"" + RDF + "\">"
        + "<rdf:Description rdf:about=\"\"/></rdf:RDF></x:xmpmeta>";

    @NonNull private final NativeDocument document;

    private NativeDocumentMetadata(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeDocumentMetadata create(@NonNull NativeDocument document) {
        return new NativeDocumentMetadata(document);
    }

    /** The keys of the information dictionary. */
    @NonNull
    public ArrayList<String> getTopLevelKeysFromPDF(int options) {
        synchronized (document) {
            ArrayList<String> keys = new ArrayList<>();
            for (COSName key : info().keySet()) keys.add(key.getName());
            return keys;
        }
    }

    @Nullable
    public NativePdfObject getFromPDF(@NonNull String key, int options) {
        synchronized (document) {
            COSBase value = info().getDictionaryObject(key);
            return value == null ? null : new NativePdfObject(value);
        }
    }

    /** Sets the information dictionary's entry; null removes it. */
    public void setInPDF(@NonNull String key, @Nullable NativePdfObject value, int options) {
        synchronized (document) {
            if (value == null) {
                info().removeItem(COSName.getPDFName(key));
            } else {
                info().setItem(key, value.value);
            }
        }
    }

    /** The property's value (for an array or a language alternative, its first item), or null when it isn't set. */
    @Nullable
    public NativeXMPMetadataRecord getFromXMP(@NonNull String key, @NonNull String namespace, int options) throws IOException {
        synchronized (document) {
            Document xmp = readXmp();
            if (xmp == null) return null;
            NodeList descriptions = xmp.getElementsByTagNameNS(RDF, "Description");
            for (int i = 0; i < descriptions.getLength(); i++) {
                Element description = (Element) descriptions.item(i);
                if (description.hasAttributeNS(namespace, key)) return new NativeXMPMetadataRecord(description.getAttributeNS(namespace, key), null, false);
                Element property = property(description, namespace, key);
                if (property != null) {
                    NodeList items = property.getElementsByTagNameNS(RDF, "li");
                    return new NativeXMPMetadataRecord((items.getLength() > 0 ? items.item(0) : property).getTextContent(), null, false);
                }
            }
            return null;
        }
    }

    /** Sets the property as a simple value, its namespace declared under the prefix; a null value removes it. */
    public void setInXMP(@NonNull String key, @NonNull NativeXMPMetadataRecord record, @NonNull String namespace, @NonNull String prefix,
                         int options) throws IOException {
        synchronized (document) {
            Document xmp = readXmp();
            if (xmp == null || xmp.getElementsByTagNameNS(RDF, "Description").getLength() == 0) xmp = parse(new ByteArrayInputStream(EMPTY_XMP.getBytes(StandardCharsets.UTF_8)));
            NodeList descriptions = xmp.getElementsByTagNameNS(RDF, "Description");
            for (int i = 0; i < descriptions.getLength(); i++) {
                Element description = (Element) descriptions.item(i);
                description.removeAttributeNS(namespace, key);
                Element property = property(description, namespace, key);
                if (property != null) description.removeChild(property);
            }
            if (record.getValue() != null) {
                Element description = (Element) descriptions.item(0);
                description.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespace);
                Element property = xmp.createElementNS(namespace, prefix + ":" + key);
                property.setTextContent(record.getValue());
                description.appendChild(property);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                transformer.transform(new DOMSource(xmp), new StreamResult(out));
            } catch (Exception e) {
                throw new IOException("Can't write the XMP metadata", e);
            }
            PDDocument pdf = document.pdf();
            PDMetadata metadata = new PDMetadata(pdf);
            metadata.importXMPMetadata(out.toByteArray());
            pdf.getDocumentCatalog().setMetadata(metadata);
        }
    }

    @NonNull
    private COSDictionary info() {
        return document.pdf().getDocumentInformation().getCOSObject();
    }

    @Nullable
    private Document readXmp() throws IOException {
        PDMetadata metadata = document.pdf().getDocumentCatalog().getMetadata();
        if (metadata == null) return null;
        try (InputStream in = metadata.exportXMPMetadata()) {
            return parse(in);
        }
    }

    @NonNull
    private static Document parse(@NonNull InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Can't read the XMP metadata", e);
        }
    }

    /** The description's child element of the property, or null. */
    @Nullable
    private static Element property(@NonNull Element description, @NonNull String namespace, @NonNull String key) {
        for (Node child = description.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && namespace.equals(child.getNamespaceURI()) && key.equals(child.getLocalName())) return (Element) child;
        }
        return null;
    }
}
