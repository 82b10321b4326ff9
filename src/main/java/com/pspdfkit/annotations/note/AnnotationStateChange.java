/*
 * Records which author set which review state; both fields are final and @NonNull, and getters are
 * the only access.
 */
package com.pspdfkit.annotations.note;

import androidx.annotation.NonNull;

/** A reviewer set the review state of an annotation. */
public final class AnnotationStateChange {
    /**
     * The reviewer's name, as given to the constructor.
     */
    @NonNull private final String author;
    @NonNull private final AnnotationReviewState state;

    /**
     * Takes both values at once; nothing here changes them afterwards.
     */
    public AnnotationStateChange(@NonNull String author, @NonNull AnnotationReviewState state) {
        this.author = author;
        this.state = state;
    }

    @NonNull
    public String getAuthor() {
        return author;
    }

    @NonNull
    public AnnotationReviewState getState() {
        return state;
    }
}
