// Stand-in for the native PDF engine, which can't be had: signs a signature form field with Apache PDFBox.
// prepareSignature writes the document, with the signature dictionary and the space reserved for the
// signature, to the output; getDataToSign reads the signed byte ranges back from it; finishSignature
// writes the PKCS#7 signature into the reserved space.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;

public final class NativeDigitalSignatureCreator {
    @NonNull private final ArrayList<NativeX509Certificate> certificates;
    @NonNull private final NativeDigitalSignatureMetadata metadata;

    private NativeDigitalSignatureCreator(@NonNull ArrayList<NativeX509Certificate> certificates, @NonNull NativeDigitalSignatureMetadata metadata) {
        this.certificates = certificates;
        this.metadata = metadata;
    }

    /** A signer for the certificate chain, the signing certificate first. */
    @NonNull
    public static NativeDigitalSignatureResult<NativeDigitalSignatureCreator> create(@NonNull ArrayList<NativeX509Certificate> certificates,
                                                                                   @NonNull NativeDigitalSignatureMetadata metadata) {
        return NativeDigitalSignatureResult.success(new NativeDigitalSignatureCreator(certificates, metadata));
    }

    @NonNull
    public NativeDigitalSignatureResult<Void> prepareSignature(@NonNull NativeFormField formField, @NonNull NativeDataProvider output) {
        synchronized (formField.document()) {
            try {
                PDDocument pdf = formField.document().pdf();
                PDSignatureField field = signatureField(pdf, formField.getName());
                if (field == null) return NativeDigitalSignatureResult.failure("No signature form field named " + formField.getName());
                PDSignature signature = new PDSignature();
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(metadata.getType() == NativeDigitalSignatureType.CADES
                    ? PDSignature.SUBFILTER_ETSI_CADES_DETACHED : PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
                signature.setName(certificates.get(0).getSubjectCN());
                signature.setReason(metadata.reason());
                signature.setLocation(metadata.location());
                signature.setSignDate(Calendar.getInstance());
                field.getCOSObject().setItem(COSName.V, signature);
                addRevocationResponses(pdf);

                // PDFBox gives a field signed without a visual signature an empty rectangle and appearance: the
                // widget keeps the ones it had.
                PDAnnotationWidget widget = field.getWidgets().get(0);
                PDRectangle rectangle = widget.getRectangle();
                PDAppearanceDictionary appearance = widget.getAppearance();
                SignatureOptions options = new SignatureOptions();
                if (metadata.estimatedSize() != null) options.setPreferredSignatureSize(metadata.estimatedSize());
                pdf.addSignature(signature, options);
                widget.setRectangle(rectangle);
                widget.setAppearance(appearance);

                ByteArrayOutputStream prepared = new ByteArrayOutputStream();
                // An empty signature leaves the reserved space filled with zeros.
                pdf.saveIncrementalForExternalSigning(prepared).setSignature(new byte[0]);
                if (!writeAll(output, prepared.toByteArray())) return NativeDigitalSignatureResult.failure("Can't write the signed document");
                return NativeDigitalSignatureResult.success(null);
            } catch (IOException | RuntimeException e) {
                return NativeDigitalSignatureResult.failure("Can't prepare the signature: " + e.getMessage());
            }
        }
    }

    /**
     * The signed byte ranges of the prepared document for a basic signature; for CAdES the DER-encoded
     * signed attributes, which hold their digest.
     */
    @NonNull
    public NativeDigitalSignatureResult<NativeDataToSign> getDataToSign(@NonNull String formFieldName, @NonNull NativeDataProvider prepared) {
        byte[] data = prepared.read(prepared.getSize(), 0);
        try (PDDocument pdf = Loader.loadPDF(data)) {
            PDSignatureField field = signatureField(pdf, formFieldName);
            if (field == null || field.getSignature() == null) return NativeDigitalSignatureResult.failure("No prepared signature in " + formFieldName);
            byte[] signedContent = field.getSignature().getSignedContent(data);
            NativeHashAlgorithm hashAlgorithm = metadata.hashAlgorithm();
            if (metadata.getType() == NativeDigitalSignatureType.CADES) {
                MessageDigest digest = MessageDigest.getInstance(hashAlgorithm.digestName);
                byte[] signingCertificateHash = MessageDigest.getInstance("SHA-256").digest(certificates.get(0).certificate().getEncoded());
                signedContent = Der.set(
                    Der.sequence(Der.oid("1.2.840.113549.1.9.3"), Der.set(Der.oid("1.2.840.113549.1.7.1"))),
                    Der.sequence(Der.oid("1.2.840.113549.1.9.4"), Der.set(Der.octets(digest.digest(signedContent)))),
                    Der.sequence(Der.oid("1.2.840.113549.1.9.16.2.47"), Der.set(Der.sequence(Der.sequence(Der.sequence(Der.octets(signingCertificateHash)))))));
            }
            return NativeDigitalSignatureResult.success(new NativeDataToSign(signedContent, new NativeSignerOptions(hashAlgorithm)));
        } catch (IOException | GeneralSecurityException e) {
            return NativeDigitalSignatureResult.failure("Can't read the prepared signature: " + e.getMessage());
        }
    }

    @NonNull
    public NativeDigitalSignatureResult<Void> finishSignature(@NonNull String formFieldName, @NonNull byte[] pkcs7, @NonNull NativeDataProvider prepared) {
        byte[] data = prepared.read(prepared.getSize(), 0);
        int[] byteRange;
        try (PDDocument pdf = Loader.loadPDF(data)) {
            PDSignatureField field = signatureField(pdf, formFieldName);
            if (field == null || field.getSignature() == null) return NativeDigitalSignatureResult.failure("No prepared signature in " + formFieldName);
            byteRange = field.getSignature().getByteRange();
        } catch (IOException e) {
            return NativeDigitalSignatureResult.failure("Can't read the prepared signature: " + e.getMessage());
        }
        // The reserved space is <00...00> between the two byte ranges.
        StringBuilder hex = new StringBuilder();
        for (byte b : pkcs7) hex.append(String.format("%02X", b));
        if (hex.length() > byteRange[2] - byteRange[1] - 2) {
            return NativeDigitalSignatureResult.failure("The signature of " + pkcs7.length + " bytes doesn't fit the space reserved for it");
        }
        byte[] hexBytes = hex.toString().getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(hexBytes, 0, data, byteRange[1] + 1, hexBytes.length);
        if (!writeAll(prepared, data)) return NativeDigitalSignatureResult.failure("Can't write the signed document");
        return NativeDigitalSignatureResult.success(null);
    }

    /** Puts the OCSP responders' answers into the document security store (DSS) for long-term validation. */
    private void addRevocationResponses(@NonNull PDDocument pdf) throws IOException {
        COSArray ocsps = new COSArray();
        for (NativeHTTPResponse response : metadata.getHttpRevocationResponses()) {
            if (response.statusCode() != 200) continue;
            COSStream stream = pdf.getDocument().createCOSStream();
            try (OutputStream out = stream.createOutputStream()) {
                out.write(response.body());
            }
            ocsps.add(stream);
        }
        if (ocsps.size() == 0) return;
        COSDictionary dss = new COSDictionary();
        dss.setItem(COSName.getPDFName("OCSPs"), ocsps);
        pdf.getDocumentCatalog().getCOSObject().setItem(COSName.getPDFName("DSS"), dss);
    }

    @Nullable
    private static PDSignatureField signatureField(@NonNull PDDocument pdf, @NonNull String name) {
        PDAcroForm form = pdf.getDocumentCatalog().getAcroForm(null);
        PDField field = form == null ? null : form.getField(name);
        return field instanceof PDSignatureField ? (PDSignatureField) field : null;
    }

    private static boolean writeAll(@NonNull NativeDataProvider output, @NonNull byte[] data) {
        if (!output.startWrite()) return false;
        boolean written = output.write(data);
        return output.finishWrite() && written;
    }
}
