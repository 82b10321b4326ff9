/*
 * The contract for reading a document's bytes in chunks by offset, together with its size, a cache
 * identifier and an optional title.
 */
package com.pspdfkit.document.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Where a document's data is read from, when it isn't a file. */
public interface DataProvider {
    /** The size, when it isn't known in advance. */
    long SIZE_UNKNOWN = -1;

    /** Reads size bytes starting at offset. */
    @NonNull
    byte[] read(long size, long offset);

    /**
     * DocumentSharingManager checks for SIZE_UNKNOWN before reading the whole data.
     */
    long getSize();

    /** Identifies the data, for caches. */
    @NonNull
    String getUid();

    /** A title for the document, or null. */
    @Nullable
    String getTitle();
}
