/*
 * Works with one selected text field at a time, held in selectedFormElement, textEditView and
 * textBeforeEditing. Taps come in through the gesture receiver, which finds the touched widget
 * with the hit detector and hands it to setSelectedFormElement. That method first ends any current
 * editing with clearSelection, then toggles, selects, signs, or opens a text field made by
 * createTextEditView. The text watcher runs the keystroke script on each change and writes the
 * accepted text into the form element. clearSelection runs the script once more as a commit and
 * tells the page the annotation changed; recycle removes the text field without that commit.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.forms.CheckBoxFormElement;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.RadioButtonFormElement;
import com.pspdfkit.forms.SignatureFormElement;
import com.pspdfkit.forms.TextFormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.forms.FormElementExtensionsKt;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;

import java.util.Collections;

/**
 * Fills in the form fields of a page. A tap on the widget of a text field selects it and lays a
 * text field over the widget, whose text goes into the form field as it is typed; a tap beside it
 * ends the editing and the page shows the new value. A tap on a check box or radio button toggles
 * or selects it at once; a tap on a signature field lets the user sign it. The keystroke script of
 * a text field checks each change and the text as the editing ends, and refused input is kept out.
 * Only fields that can be filled in are edited, and only when the licence and the configuration
 * allow form editing.
 */
public class FormEditor implements Recyclable {
    /** The text size in the text field over a widget, in PDF points. */
    private static final float EDIT_TEXT_SIZE_PT = 12f;

    @NonNull private final PageLayout pageLayout;
    @NonNull private final PdfConfiguration configuration;
    @NonNull private final AnnotationHitDetector annotationHitDetector;
    @NonNull private final GestureReceiver gestureReceiver = new FormEditorGestureReceiver();
    /**
     * Reused for each read of the page's PDF-to-view transformation.
     */
    @NonNull private final Matrix pdfToViewMatrix = new Matrix();
    @Nullable private FormElement selectedFormElement;
    @Nullable private EditText textEditView;
    /** The text of the text field being edited as the editing began. */
    @NonNull private String textBeforeEditing = "";

    FormEditor(@NonNull PageLayout pageLayout, @NonNull PdfConfiguration configuration, @NonNull AnnotationHitDetector annotationHitDetector) {
        this.pageLayout = pageLayout;
        this.configuration = configuration;
        this.annotationHitDetector = annotationHitDetector;
    }

    /** Takes taps on the form elements of the page, and a tap beside the one being edited. */
    @NonNull
    GestureReceiver getGestureReceiver() {
        return gestureReceiver;
    }

    private class FormEditorGestureReceiver extends SimpleGestureReceiver {
        /**
         * Set on each down so that isInterestedInTap, which sees only the down event, knows
         * whether it hit a form element.
         */
        private boolean downOnFormElement;

        @Override
        public void onDown(@NonNull MotionEvent e) {
            downOnFormElement = getTouchedFormElement(e) != null;
        }

        @Override
        public boolean isInterestedInTap(@NonNull MotionEvent downEvent) {
            // A tap anywhere is wanted while a field is selected, so a tap beside it can end the
            // editing.
            return downOnFormElement || selectedFormElement != null;
        }

        @Override
        public boolean onTap(@NonNull MotionEvent e) {
            final FormElement formElement = getTouchedFormElement(e);
            if (formElement == null) {
                // Returns false when nothing was selected, leaving the tap to others.
                return clearSelection();
            }
            // The licence check comes after the clear, so without forms rights a tap beside a
            // field still ends its editing.
            if (!Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration)) {
                return false;
            }
            return setSelectedFormElement(formElement);
        }
    }

    /** The editable form element of a text field, check box or radio button under the touch, or null. */
    @Nullable
    private FormElement getTouchedFormElement(@NonNull MotionEvent event) {
        final Annotation annotation = annotationHitDetector.getTouchedAnnotation(event, pageLayout.getPdfToViewTransformation(pdfToViewMatrix));
        if (!(annotation instanceof WidgetAnnotation)) {
            return null;
        }
        final FormElement formElement = ((WidgetAnnotation) annotation).getFormElement();
        final boolean editableType = formElement instanceof TextFormElement || formElement instanceof CheckBoxFormElement
            || formElement instanceof RadioButtonFormElement || formElement instanceof SignatureFormElement;
        // A widget of another type, or one that can't be filled in, counts as no form element, so
        // a tap on it clears the selection.
        return editableType && PresentationUtils.isFormElementFillable(formElement) ? formElement : null;
    }

    /**
     * Edits the form element: a text field is selected for typing, a check box toggled, a radio
     * button selected. Returns false for an element that can't be filled in.
     */
    public boolean setSelectedFormElement(@NonNull FormElement formElement) {
        // Checked before clearSelection, so a refused element leaves the current editing as it is.
        if (!PresentationUtils.isFormElementFillable(formElement)) {
            return false;
        }
        // Any field being edited is committed first, also before a check box is toggled.
        clearSelection();
        if (formElement instanceof CheckBoxFormElement) {
            ((CheckBoxFormElement) formElement).toggleSelection();
            notifyFormElementChanged(formElement);
            return true;
        } else if (formElement instanceof RadioButtonFormElement) {
            ((RadioButtonFormElement) formElement).select();
            notifyFormElementChanged(formElement);
            return true;
        } else if (formElement instanceof SignatureFormElement) {
            final SignatureFormSigningHandler handler = pageLayout.getParentView().getSignatureFormSigningHandler();
            // Without a signing handler the tap does nothing and returns false.
            return handler != null && handler.onSignatureFormElementTapped(formElement);
        } else if (formElement instanceof TextFormElement) {
            selectedFormElement = formElement;
            // Kept for clearSelection, which restores it when the commit is refused.
            textBeforeEditing = ((TextFormElement) formElement).getText();
            textEditView = createTextEditView((TextFormElement) formElement);
            pageLayout.addView(textEditView);
            textEditView.requestFocus();
            return true;
        }
        return false;
    }

    @NonNull
    private EditText createTextEditView(@NonNull TextFormElement formElement) {
        final EditText editText = new AppCompatEditText(pageLayout.getContext());
        // Placed over the widget by its bounding box in PDF coordinates, with the LAYOUT sizing
        // mode.
        editText.setLayoutParams(new OverlayLayoutParams(formElement.getAnnotation().getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT));
        editText.setBackgroundColor(Color.WHITE);
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setSingleLine(true);
        // mapRadius scales the 12 points by the page's transformation: where one point maps to two
        // pixels the text is 24 px; the size is given in pixels, so no density scaling is added.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageLayout.getPdfToViewTransformation(pdfToViewMatrix).mapRadius(EDIT_TEXT_SIZE_PT));
        editText.setText(formElement.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @NonNull private String contents = "";
            @NonNull private String change = "";
            @NonNull private Range range = new Range(0, 0);
            private boolean replacing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The whole text before the change, for the script.
                contents = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The inserted text, and the position and count of replaced characters: typing x
                // at position 3 gives x and (3, 0); deleting two characters there gives an empty
                // change and (3, 2).
                change = s.subSequence(start, start + count).toString();
                range = new Range(start, before);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.replace below calls this watcher again; the flag stops that call from running
                // the script.
                if (replacing) {
                    return;
                }
                // The field's keystroke script checks the change and gives the text; a change that it or the
                // field (a text longer than it allows) refuses is taken back.
                final String value = FormElementExtensionsKt.executeKeystrokeEvent(formElement, contents, change, range, false).getValue();
                // When the script gives no value or setText refuses it, the form element's current
                // text wins, so the refused change disappears from the field.
                final String text = value != null && formElement.setText(value) ? value : formElement.getText();
                // Only a differing text is written back, so an accepted change is left as typed.
                if (!text.equals(s.toString())) {
                    replacing = true;
                    s.replace(0, s.length(), text);
                    replacing = false;
                }
            }
        });
        return editText;
    }

    /** The form element being edited, or null. */
    @Nullable
    public FormElement getSelectedFormElement() {
        return selectedFormElement;
    }

    /** Ends the editing of the selected form element, whose page then shows its new value; false when none was selected. */
    public boolean clearSelection() {
        final FormElement formElement = selectedFormElement;
        if (formElement == null) {
            return false;
        }
        selectedFormElement = null;
        if (textEditView != null) {
            pageLayout.removeView(textEditView);
            textEditView = null;
        }
        if (formElement instanceof TextFormElement) {
            // The keystroke script checks the text as it is committed; a text it refuses gives way to
            // the one from before the editing.
            final TextFormElement textFormElement = (TextFormElement) formElement;
            final String text = textFormElement.getText();
            // The commit passes an empty change at the end of the text with the final flag true:
            // for abc the range is (3, 0).
            final String value = FormElementExtensionsKt.executeKeystrokeEvent(textFormElement, text, "", new Range(text.length(), 0), true).getValue();
            // A refused commit restores textBeforeEditing.
            textFormElement.setText(value != null ? value : textBeforeEditing);
        }
        // Check boxes and radio buttons are notified at once in setSelectedFormElement; text
        // fields are notified here, once their value is final.
        notifyFormElementChanged(formElement);
        return true;
    }

    private void notifyFormElementChanged(@NonNull FormElement formElement) {
        pageLayout.getParentView().notifyAnnotationsHaveChanged(Collections.singletonList(formElement.getAnnotation()));
    }

    @Override
    public void recycle() {
        // Unlike clearSelection, no commit is run and the page isn't told of a change.
        selectedFormElement = null;
        if (textEditView != null) {
            pageLayout.removeView(textEditView);
            textEditView = null;
        }
    }
}
