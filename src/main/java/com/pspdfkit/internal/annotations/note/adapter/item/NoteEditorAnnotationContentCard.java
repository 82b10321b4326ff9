/*
 * Makes a note editor card for an annotation. The card's text starts as the annotation's contents,
 * and the card keeps the annotation so that colour, icon and state updates in the model can reach
 * it.
 */
package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

/** The card of the annotation itself: its contents. */
public class NoteEditorAnnotationContentCard extends NoteEditorContentCard {
    @NonNull private final Annotation annotation;

    public NoteEditorAnnotationContentCard(@NonNull Annotation annotation) {
        super(annotation.getContents());
        this.annotation = annotation;
    }

    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }
}
