// Stand-in for the native PDF engine, which can't be had: the value of an XMP metadata property.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class NativeXMPMetadataRecord {
    @Nullable private final String value;

    /**
     * A simple property's value. The engine also takes an array's items, ordered or not; the SDK passes
     * none and this stand-in only reads and writes simple values.
     */
    public NativeXMPMetadataRecord(@Nullable String value, @Nullable ArrayList<String> items, boolean ordered) {
        this.value = value;
    }

    @Nullable
    public String getValue() {
        return value;
    }
}
