// Stand-in for the native PDF engine, which can't be had: what its content editor answers to a command,
// JSON data or an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeContentEditingResult {
    @Nullable private final String error;
    @Nullable private final String jsonData;

    public NativeContentEditingResult(@Nullable String error, @Nullable String jsonData) {
        this.error = error;
        this.jsonData = jsonData;
    }

    /** Why the command failed, or null if it ran. */
    @Nullable
    public String getError() {
        return error;
    }

    @Nullable
    public String getJsonData() {
        return jsonData;
    }
}
