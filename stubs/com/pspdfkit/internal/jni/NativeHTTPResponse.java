// Stand-in for the native PDF engine, which can't be had: the answer to a NativeHTTPRequest.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeHTTPResponse {
    private final int statusCode;
    @NonNull private final byte[] body;

    public NativeHTTPResponse(int statusCode, @NonNull byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    int statusCode() {
        return statusCode;
    }

    @NonNull
    byte[] body() {
        return body;
    }
}
