package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.ACTION;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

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
        return getProperties().get(ACTION, Action.class);
    }
}
