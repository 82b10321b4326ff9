/*
 * Displays a free text annotation's contents in a text field that the user can't interact with.
 * setAnnotation stores the annotation, places the view through refreshBoundingBox and then copies
 * text and style in refresh. refresh can run again at any time to pick up changes to the same
 * annotation. recycle drops the annotation and text so the same view can be bound to another
 * annotation.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;

/**
 * Shows the text of a free text annotation in a text field, with the annotation's text size (in
 * PDF points, one pixel each), colour, fill and justification. It is laid out at the size of the
 * annotation in PDF points; {@link ScalableFreeTextAnnotationView} scales it to the page's zoom.
 * It takes no touches of its own: the page handles them.
 */
public class FreeTextAnnotationView extends AppCompatEditText implements AnnotationView<FreeTextAnnotation>, Recyclable {
    @Nullable private FreeTextAnnotation annotation;
    /** Hear of the user's edits while the annotation is selected. */
    @Nullable private BaseEditTextView.EditTextViewListener editTextViewListener;
    @Nullable private OnEditRecordedListener onEditRecordedListener;

    /**
     * Background, padding and font padding are removed so the first line starts at the view's top
     * left, as in the text box. Focus, clicks, long clicks and the cursor are turned off, leaving
     * touches to the page.
     */
    public FreeTextAnnotationView(@NonNull Context context) {
        super(context);
        setBackground(null);
        setPadding(0, 0, 0, 0);
        setIncludeFontPadding(false);
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
        setCursorVisible(false);
    }

    @Override
    public void setAnnotation(@NonNull FreeTextAnnotation annotation) {
        // The annotation is stored before both calls, since each of them reads it.
        this.annotation = annotation;
        refreshBoundingBox();
        refresh();
    }

    @Nullable
    @Override
    public FreeTextAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public void refresh() {
        // Without an annotation, before setAnnotation or after recycle, refresh changes nothing.
        final FreeTextAnnotation annotation = this.annotation;
        if (annotation == null) {
            return;
        }
        final String contents = annotation.getContents();
        // Null contents show as an empty field.
        setText(contents == null ? "" : contents);
        // COMPLEX_UNIT_PX sets raw pixels, unscaled by screen density, so a 12 pt annotation gets
        // 12 px text and a scaling parent supplies the zoom.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, annotation.getTextSize());
        setTextColor(annotation.getColor());
        // A fill of 0 leaves the background transparent.
        setBackgroundColor(annotation.getFillColor() == 0 ? Color.TRANSPARENT : annotation.getFillColor());
        // Alpha applies to the whole view, text and fill alike.
        setAlpha(annotation.getAlpha());
        // Text always hangs from the top. CENTER and RIGHT centre each line or push it to the end
        // edge, and any other justification starts lines at the start edge.
        switch (annotation.getTextJustification()) {
            case CENTER:
                setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case RIGHT:
                setGravity(Gravity.TOP | Gravity.END);
                break;
            default:
                setGravity(Gravity.TOP | Gravity.START);
                break;
        }
    }

    @Override
    public void refreshBoundingBox() {
        // Inside a scalable view the wrapper places this view; on its own it sits at the bounding box.
        if (!(getParent() instanceof ScalableFreeTextAnnotationView)) {
            AnnotationView.super.refreshBoundingBox();
        }
    }

    public void setEditTextViewListener(@Nullable BaseEditTextView.EditTextViewListener editTextViewListener) {
        this.editTextViewListener = editTextViewListener;
    }

    public void setOnEditRecordedListener(@Nullable OnEditRecordedListener onEditRecordedListener) {
        this.onEditRecordedListener = onEditRecordedListener;
    }

    @Override
    public void recycle() {
        // The text is cleared as well, so a pooled view shows nothing of its last annotation until
        // setAnnotation binds the next one.
        annotation = null;
        setText("");
    }
}
