/*
 * Read-only view of one native Instant comment. Each getter asks the native object on every call,
 * so nothing is cached here.
 */
package com.pspdfkit.instant.internal.annotations.comments;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.internal.jni.NativeInstantComment;

/** A comment of the thread on an annotation of an Instant document. */
public final class InstantComment {
    @NonNull private final NativeInstantComment nativeComment;

    public InstantComment(@NonNull NativeInstantComment nativeComment) {
        this.nativeComment = nativeComment;
    }

    @NonNull
    public String getId() {
        // This is the id that removeCommentFromAnnotation passes to the server layer to pick out
        // this comment.
        return nativeComment.getId();
    }

    @NonNull
    public String getText() {
        return nativeComment.getText();
    }

    @NonNull
    public String getAuthorName() {
        return nativeComment.getAuthorName();
    }
}
