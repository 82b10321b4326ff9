// Stand-in for the native PDF engine, which can't be had: a timestamp authority (RFC 3161) and the
// credentials for it, kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeTimestampAuthorityInfo {
    @NonNull private final String url;
    @Nullable private final String username;
    @Nullable private final String password;

    public NativeTimestampAuthorityInfo(@NonNull String url, @Nullable String username, @Nullable String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    @NonNull
    String url() {
        return url;
    }
}
