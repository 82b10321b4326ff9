// Stand-in for the native PDF engine, which can't be had: the form of a document, the fields of its
// AcroForm as Apache PDFBox reads them.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;

import java.util.ArrayList;
import java.util.List;

public final class NativeFormManager {
    @NonNull private final NativeDocument document;
    /** The terminal fields, read when first asked for. */
    @Nullable private List<NativeFormField> formFields;

    NativeFormManager(@NonNull NativeDocument document) {
        this.document = document;
    }

    /** The fields that hold values (the terminal fields of the form's tree); none without a form. */
    @NonNull
    public List<NativeFormField> getFormFields() {
        synchronized (document) {
            if (formFields == null) {
                formFields = new ArrayList<>();
                // Without fixups: reading the form leaves the document as it is.
                PDAcroForm form = document.pdf().getDocumentCatalog().getAcroForm(null);
                if (form != null) {
                    for (PDField field : form.getFieldTree()) {
                        if (field instanceof PDTerminalField) formFields.add(new NativeFormField(document, (PDTerminalField) field));
                    }
                }
            }
            return new ArrayList<>(formFields);
        }
    }

    /** The field that the widget annotation belongs to, or null. */
    @Nullable
    public NativeFormField getFormFieldForAnnotation(@NonNull NativeAnnotation annotation) {
        synchronized (document) {
            for (NativeFormField field : getFormFields()) {
                if (field.hasWidget(annotation)) return field;
            }
            return null;
        }
    }
}
