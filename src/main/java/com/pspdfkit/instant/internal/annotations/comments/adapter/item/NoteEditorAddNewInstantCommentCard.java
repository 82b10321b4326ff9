/*
 * Card for a comment not yet written. It starts with empty content and keeps the heading, the
 * annotation the comment goes on, the author name and an id given by the caller.
 */
package com.pspdfkit.instant.internal.annotations.comments.adapter.item;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

/** The card of a comment being written on an annotation, before it is posted. */
public class NoteEditorAddNewInstantCommentCard extends NoteEditorContentCard {
    @NonNull private final String title;
    @NonNull private final Annotation annotation;
    @NonNull private final String authorName;
    /**
     * Stored unchanged; the uniqueness that the constructor's documentation asks for rests with
     * the caller.
     */
    private final long id;

    /**
     * @param title The card's heading.
     * @param id The card's id, which no other card of the editor has.
     */
    public NoteEditorAddNewInstantCommentCard(@NonNull String title, @NonNull Annotation annotation, @NonNull String authorName, long id) {
        // The base content starts empty because no text has been typed yet.
        super("");
        this.title = title;
        this.annotation = annotation;
        this.authorName = authorName;
        this.id = id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }

    @NonNull
    public String getAuthorName() {
        return authorName;
    }

    public long getId() {
        return id;
    }
}
