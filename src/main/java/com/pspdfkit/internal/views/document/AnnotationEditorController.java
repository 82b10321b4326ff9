package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/** Opens the editor of an annotation's contents (e.g. a note's text). */
public interface AnnotationEditorController {
    /** Shows the editor; a read-only editor for an annotation that the user may not edit (e.g. a note tapped without an editing licence). */
    void showAnnotationEditor(@NonNull Annotation annotation, boolean readOnly);
}
