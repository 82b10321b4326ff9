/*
 * Reads and edits the comment threads of annotations in an Instant document through the native
 * server layer, using each annotation's UUID as the key. Every method that returns a list turns
 * the native comments the layer hands back into InstantComment wrappers, in the same order. Adding
 * a comment and adding a review state both use the layer's single addComment call and differ only
 * in their arguments.
 */
package com.pspdfkit.instant.internal.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.instant.internal.annotations.comments.InstantComment;
import com.pspdfkit.instant.internal.jni.NativeInstantComment;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment threads on the annotations of an Instant document, which its server layer keeps. The calls
 * go to the engine: they are made off the main thread.
 */
public class InstantAnnotationProviderImpl {
    @NonNull private final NativeServerDocumentLayer documentLayer;

    public InstantAnnotationProviderImpl(@NonNull NativeServerDocumentLayer documentLayer) {
        this.documentLayer = documentLayer;
    }

    /** The comments on the annotation, oldest first. */
    @NonNull
    public List<InstantComment> getCommentsForAnnotation(@NonNull Annotation annotation) {
        // The thread is looked up by the annotation's internal UUID, not by the annotation object.
        return comments(documentLayer.getComments(annotation.getInternal().getUuid()));
    }

    /** Adds a comment by the author to the annotation's thread; returns the thread. */
    @NonNull
    public List<InstantComment> attachNewCommentWithTextToAnnotation(@NonNull String text, @NonNull String authorName, @NonNull Annotation annotation) {
        // The null last argument is the state slot that appendAnnotationState fills; a plain
        // comment leaves it empty.
        return comments(documentLayer.addComment(annotation.getInternal().getUuid(), text, authorName, null));
    }

    /** Removes the comment from the annotation's thread; returns the thread. */
    @NonNull
    public List<InstantComment> removeCommentFromAnnotation(@NonNull InstantComment comment, @NonNull Annotation annotation) {
        // The comment is named by the annotation's UUID together with the comment's own id.
        return comments(documentLayer.removeComment(annotation.getInternal().getUuid(), comment.getId()));
    }

    /** Adds the review state that the reviewer set to the annotation's thread. */
    public void appendAnnotationState(@NonNull Annotation annotation, @NonNull AnnotationStateChange stateChange) {
        // A state change is stored as a comment with empty text, the author of the change and the
        // name of the state's enum constant as a string. The list the layer returns is dropped
        // here.
        documentLayer.addComment(annotation.getInternal().getUuid(), "", stateChange.getAuthor(), stateChange.getState().name());
    }

    @NonNull
    private static List<InstantComment> comments(@NonNull List<NativeInstantComment> nativeComments) {
        // The list is sized to the native list up front.
        final List<InstantComment> comments = new ArrayList<>(nativeComments.size());
        for (NativeInstantComment nativeComment : nativeComments) comments.add(new InstantComment(nativeComment));
        return comments;
    }
}
