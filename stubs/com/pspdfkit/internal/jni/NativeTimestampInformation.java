// Stand-in for the native PDF engine, which can't be had: the timestamp of a signature.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.Date;

public final class NativeTimestampInformation {
    @NonNull private final NativeX509Certificate signingCertificate;
    @NonNull private final Date trustedDate;

    public NativeTimestampInformation(@NonNull NativeX509Certificate signingCertificate, @NonNull Date trustedDate) {
        this.signingCertificate = signingCertificate;
        this.trustedDate = trustedDate;
    }

    @NonNull
    public NativeX509Certificate getSigningCertificate() {
        return signingCertificate;
    }

    @NonNull
    public Date getTrustedDate() {
        return trustedDate;
    }
}
