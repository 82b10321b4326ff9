// Stand-in for the native PDF engine, which can't be had: a field of a document's form, backed by the
// field that Apache PDFBox reads from the AcroForm.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import com.pspdfkit.forms.FormType;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

public final class NativeFormField {
    @NonNull private final NativeDocument document;
    @NonNull private final PDTerminalField field;
    @NonNull private final NativeFormControl formControl;

    NativeFormField(@NonNull NativeDocument document, @NonNull PDTerminalField field) {
        this.document = document;
        this.field = field;
        this.formControl = new NativeFormControl(document, field);
    }

    @NonNull
    NativeDocument document() {
        return document;
    }

    /** The field's own (partial) name. */
    @NonNull
    public String getName() {
        synchronized (document) {
            String name = field.getPartialName();
            return name == null ? "" : name;
        }
    }

    /** The kind of field, an ordinal of the SDK's form types. */
    public int getType() {
        synchronized (document) {
            FormType type;
            if (field instanceof PDPushButton) type = FormType.PUSHBUTTON;
            else if (field instanceof PDRadioButton) type = FormType.RADIOBUTTON;
            else if (field instanceof PDCheckBox) type = FormType.CHECKBOX;
            else if (field instanceof PDTextField) type = FormType.TEXT;
            else if (field instanceof PDListBox) type = FormType.LISTBOX;
            else if (field instanceof PDComboBox) type = FormType.COMBOBOX;
            else type = FormType.SIGNATURE;
            return type.ordinal();
        }
    }

    public boolean isReadOnly() {
        synchronized (document) {
            return field.isReadOnly();
        }
    }

    /** Whether the field is a signature field that holds a signature. */
    public boolean isSigned() {
        synchronized (document) {
            return field instanceof PDSignatureField && ((PDSignatureField) field).getSignature() != null;
        }
    }

    /** Edits the field's value and runs its scripts. */
    @NonNull
    public NativeFormControl getFormControl() {
        return formControl;
    }

    boolean hasWidget(@NonNull NativeAnnotation annotation) {
        synchronized (document) {
            for (PDAnnotationWidget widget : field.getWidgets()) {
                if (widget.getCOSObject() == annotation.dictionary) return true;
            }
            return false;
        }
    }
}
