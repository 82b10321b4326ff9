/*
 * Holds a note editor card's text, which may be null and may be changed in place. Subclasses add
 * what the text belongs to, for example an annotation.
 */
package com.pspdfkit.internal.annotations.note.mvp.item;

import androidx.annotation.Nullable;

/** A card of the note editor: an annotation's contents, a reply or comment, or one being written. */
public abstract class NoteEditorContentCard {
    @Nullable private String contentText;

    protected NoteEditorContentCard(@Nullable String contentText) {
        this.contentText = contentText;
    }

    @Nullable
    public String getContentText() {
        return contentText;
    }

    public void setContentText(@Nullable String contentText) {
        this.contentText = contentText;
    }
}
