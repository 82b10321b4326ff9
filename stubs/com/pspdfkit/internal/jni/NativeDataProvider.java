// Stand-in for the native PDF engine, which can't be had: where the engine reads a document's data from.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public interface NativeDataProvider {
    long getSize();

    /** Reads size bytes from offset. */
    @NonNull
    byte[] read(long size, long offset);

    /** Starts replacing the data with what is written until finishWrite; false when it can't be written. */
    default boolean startWrite() {
        return false;
    }

    default boolean write(@NonNull byte[] data) {
        return false;
    }

    default boolean finishWrite() {
        return false;
    }
}
