/*
 * Card for an existing comment. It keeps the comment and its annotation beside the text that the
 * base card shows.
 */
package com.pspdfkit.instant.internal.annotations.comments.adapter.item;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.instant.internal.annotations.comments.InstantComment;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

/** The card of a comment of the thread on an annotation: its text. */
public class NoteEditorInstantCommentContentCard extends NoteEditorContentCard {
    @NonNull private final InstantComment comment;
    @NonNull private final Annotation annotation;

    public NoteEditorInstantCommentContentCard(@NonNull InstantComment comment, @NonNull Annotation annotation) {
        // The comment's text is read once, here, and handed to the base card; later reads of the
        // content do not go back to the comment.
        super(comment.getText());
        this.comment = comment;
        this.annotation = annotation;
    }

    @NonNull
    public InstantComment getComment() {
        return comment;
    }

    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }
}
