// Stand-in for the native PDF engine, which can't be had: an HTTP POST that the engine asks the SDK to make.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeHTTPRequest {
    @NonNull private final String url;
    @NonNull private final String contentType;
    @NonNull private final byte[] body;

    NativeHTTPRequest(@NonNull String url, @NonNull String contentType, @NonNull byte[] body) {
        this.url = url;
        this.contentType = contentType;
        this.body = body;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getContentType() {
        return contentType;
    }

    @NonNull
    public byte[] getBody() {
        return body;
    }
}
