// Stand-in for the native PDF engine, which can't be had: an image for an appearance stream, kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeAnnotationAppearanceStream {
    @NonNull private final byte[] imageData;

    public NativeAnnotationAppearanceStream(@NonNull byte[] imageData) {
        this.imageData = imageData;
    }
}
