// Stand-in for the native PDF engine, which can't be had: a comment of a thread that the Instant layer keeps
// on an annotation.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

public final class NativeInstantComment {
    @NonNull private final String id;
    @NonNull private final String text;
    @NonNull private final String authorName;
    @NonNull private final Date createdAt;
    @Nullable private final String state;

    NativeInstantComment(@NonNull String id, @NonNull String text, @NonNull String authorName, @Nullable String state) {
        this.id = id;
        this.text = text;
        this.authorName = authorName;
        this.createdAt = new Date();
        this.state = state;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getText() {
        return text;
    }

    @NonNull
    public String getAuthorName() {
        return authorName;
    }

    @NonNull
    public Date getCreatedAt() {
        return createdAt;
    }

    /** The review state the comment sets, or null for a comment of text. */
    @Nullable
    public String getState() {
        return state;
    }
}
