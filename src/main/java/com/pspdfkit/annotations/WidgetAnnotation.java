/*
 * Wraps a form widget built only from engine properties. Its action is read from the property map.
 * Its form element is found by going from the annotation's internal state to the document that
 * holds it, then asking that document's form provider.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.ACTION;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.model.InternalPdfDocument;

/** The visible part of a form field on a page. */
public class WidgetAnnotation extends Annotation {

    /** An annotation with the given properties, as the engine holds them. */
    public WidgetAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.WIDGET;
    }

    /** The action run when the widget is activated. */
    @Nullable
    public Action getAction() {
        // Read by type from the property map; null when no action is stored.
        return getProperties().get(ACTION, Action.class);
    }

    /** The form element that this widget shows, or null when it isn't on a page of a document or belongs to no field that has elements. */
    @Nullable
    public FormElement getFormElement() {
        InternalPdfDocument document = getInternal().getInternalDocument();
        // A widget not attached to a document returns null before the form provider is reached.
        return document == null ? null : document.getFormProvider().getFormElementForAnnotation(this);
    }
}
