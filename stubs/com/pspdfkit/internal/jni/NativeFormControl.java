// Stand-in for the native PDF engine, which can't be had: edits the value of a form field through
// Apache PDFBox, which also draws the field's widgets anew, and runs the field's keystroke script
// (see NativeKeystrokeScript).
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceCharacteristicsDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class NativeFormControl {
    @NonNull private final NativeDocument document;
    @NonNull private final PDTerminalField field;

    NativeFormControl(@NonNull NativeDocument document, @NonNull PDTerminalField field) {
        this.document = document;
        this.field = field;
    }

    /** The text of a text field ("" for none). */
    @NonNull
    public String getText() {
        synchronized (document) {
            return ((PDTextField) field).getValue();
        }
    }

    /** Sets the text of a text field; false for a text longer than the field's maximum length. */
    public boolean setText(@NonNull String text) {
        synchronized (document) {
            PDTextField textField = (PDTextField) field;
            if (textField.getMaxLen() >= 0 && text.length() > textField.getMaxLen()) return false;
            return change(() -> textField.setValue(text));
        }
    }

    /** Whether the button's value is the on state of the widget. */
    public boolean isSelected(@NonNull NativeAnnotation widget) {
        synchronized (document) {
            String onState = onState(widget);
            return onState != null && onState.equals(((PDButton) field).getValue());
        }
    }

    /** Sets the button's value to the on state of the widget; false when it was that already. */
    public boolean select(@NonNull NativeAnnotation widget) {
        synchronized (document) {
            String onState = onState(widget);
            if (onState == null || isSelected(widget)) return false;
            return change(() -> ((PDButton) field).setValue(onState));
        }
    }

    /** Turns the button off; false when it was off. */
    public boolean deselect() {
        synchronized (document) {
            PDButton button = (PDButton) field;
            if (COSName.Off.getName().equals(button.getValue())) return false;
            return change(() -> button.setValue(COSName.Off.getName()));
        }
    }

    /** The labels of a choice field's options. */
    @NonNull
    public List<String> getOptionLabels() {
        synchronized (document) {
            return ((PDChoice) field).getOptionsDisplayValues();
        }
    }

    /** The indexes of the options that a choice field's value names. */
    @NonNull
    public List<Integer> getSelectedIndexes() {
        synchronized (document) {
            PDChoice choice = (PDChoice) field;
            List<String> exportValues = choice.getOptionsExportValues();
            List<Integer> indexes = new ArrayList<>();
            for (String value : choice.getValue()) {
                if (exportValues.contains(value)) indexes.add(exportValues.indexOf(value));
            }
            return indexes;
        }
    }

    /** Sets a choice field's value to the options of the indexes. */
    public void setSelectedIndexes(@NonNull List<Integer> indexes) {
        synchronized (document) {
            List<String> exportValues = ((PDChoice) field).getOptionsExportValues();
            List<String> values = new ArrayList<>();
            for (int index : indexes) values.add(exportValues.get(index));
            setChoiceValues(values);
        }
    }

    /** A combo box's value when it is none of its options, else null. */
    @Nullable
    public String getCustomText() {
        synchronized (document) {
            PDComboBox comboBox = (PDComboBox) field;
            List<String> values = comboBox.getValue();
            return values.size() == 1 && !comboBox.getOptionsExportValues().contains(values.get(0)) ? values.get(0) : null;
        }
    }

    /** Sets a combo box's value to the text, or with null removes a custom value; false for a combo box that takes no text of its own. */
    public boolean setCustomText(@Nullable String text) {
        synchronized (document) {
            PDComboBox comboBox = (PDComboBox) field;
            if (!comboBox.isEdit()) return false;
            if (text == null) return getCustomText() == null || setChoiceValues(new ArrayList<>());
            return change(() -> comboBox.setValue(text));
        }
    }

    /** Sets the field back to its default value (to none when it has none); false when it had that value. */
    public boolean reset() {
        synchronized (document) {
            if (field instanceof PDTextField) {
                PDTextField textField = (PDTextField) field;
                String defaultValue = textField.getDefaultValue();
                return !defaultValue.equals(textField.getValue()) && change(() -> textField.setValue(defaultValue));
            } else if (field instanceof PDChoice) {
                List<String> defaultValue = ((PDChoice) field).getDefaultValue();
                return !defaultValue.equals(((PDChoice) field).getValue()) && setChoiceValues(defaultValue);
            } else if (field instanceof PDButton) {
                PDButton button = (PDButton) field;
                String defaultValue = button.getDefaultValue().isEmpty() ? COSName.Off.getName() : button.getDefaultValue();
                return !defaultValue.equals(button.getValue()) && change(() -> button.setValue(defaultValue));
            }
            return false;
        }
    }

    /**
     * Shows the image in the push button's widget: the widget's normal appearance and its icon (/MK /I)
     * become the image, fitted into the widget and centred. False when the image can't be written.
     */
    public boolean setButtonIcon(@NonNull NativeAnnotation widget, @NonNull Bitmap bitmap) {
        synchronized (document) {
            for (PDAnnotationWidget candidate : field.getWidgets()) {
                if (candidate.getCOSObject() != widget.dictionary) continue;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                PDRectangle rect = candidate.getRectangle();
                PDAppearanceStream appearance = new PDAppearanceStream(document.pdf());
                appearance.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
                appearance.setResources(new PDResources());
                float scale = Math.min(rect.getWidth() / width, rect.getHeight() / height);
                try {
                    PDImageXObject xObject = LosslessFactory.createFromImage(document.pdf(), image);
                    try (PDAppearanceContentStream content = new PDAppearanceContentStream(appearance)) {
                        content.drawImage(xObject, (rect.getWidth() - width * scale) / 2, (rect.getHeight() - height * scale) / 2,
                            width * scale, height * scale);
                    }
                } catch (IOException e) {
                    return false;
                }
                PDAppearanceDictionary appearances = new PDAppearanceDictionary();
                appearances.setNormalAppearance(appearance);
                candidate.setAppearance(appearances);
                PDAppearanceCharacteristicsDictionary characteristics = candidate.getAppearanceCharacteristics();
                if (characteristics == null) {
                    characteristics = new PDAppearanceCharacteristicsDictionary(new COSDictionary());
                    candidate.setAppearanceCharacteristics(characteristics);
                }
                characteristics.getCOSObject().setItem(COSName.I, appearance);
                document.markChanged();
                return true;
            }
            return false;
        }
    }

    /** Runs the field's keystroke script for replacing the selection of the contents with the change. */
    @NonNull
    public synchronized NativeJSResult executeKeystrokeEventForTextSelection(@NonNull String contents, @NonNull String change,
                                                                             @NonNull NativeTextRange selection, boolean willCommit) {
        String value = contents.substring(0, selection.getStart()) + change + contents.substring(selection.getStart() + selection.getLength());
        return NativeKeystrokeScript.run(keystrokeScript(), value, willCommit);
    }

    /** Runs the field's keystroke script for committing the contents of a combo box or list box. */
    @NonNull
    public NativeJSResult executeKeystrokeEventForComboOrListFields(@NonNull String contents) {
        synchronized (document) {
            return NativeKeystrokeScript.run(keystrokeScript(), contents, true);
        }
    }

    @Nullable
    private String keystrokeScript() {
        PDFormFieldAdditionalActions actions = field.getActions();
        PDAction keystroke = actions == null ? null : actions.getK();
        return keystroke instanceof PDActionJavaScript ? ((PDActionJavaScript) keystroke).getAction() : null;
    }

    /** The name of the widget's on state (its normal appearance other than Off), or null. */
    @Nullable
    private String onState(@NonNull NativeAnnotation widget) {
        for (PDAnnotationWidget candidate : field.getWidgets()) {
            PDAppearanceDictionary appearance = candidate.getAppearance();
            if (candidate.getCOSObject() != widget.dictionary || appearance == null || !appearance.getNormalAppearance().isSubDictionary()) continue;
            for (COSName state : appearance.getNormalAppearance().getSubDictionary().keySet()) {
                if (!COSName.Off.equals(state)) return state.getName();
            }
        }
        return null;
    }

    /** PDFBox takes one value of a field that doesn't allow several as a string. */
    private boolean setChoiceValues(@NonNull List<String> values) {
        PDChoice choice = (PDChoice) field;
        return change(() -> {
            if (values.size() == 1) choice.setValue(values.get(0));
            else choice.setValue(values);
        });
    }

    private boolean change(@NonNull ValueChange valueChange) {
        try {
            valueChange.run();
        } catch (IOException e) {
            // PDFBox sets the value before it draws the widgets; it draws nothing when the form names
            // no font it can use. The value is set all the same.
        }
        document.markChanged();
        return true;
    }

    private interface ValueChange {
        void run() throws IOException;
    }
}
