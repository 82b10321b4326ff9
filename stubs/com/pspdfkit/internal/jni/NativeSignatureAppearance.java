// Stand-in for the native PDF engine, which can't be had: how a signature looks. The stand-in keeps the
// settings in memory and draws no appearance: a signed widget keeps the look it had.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeSignatureAppearance {
    @NonNull private final NativeSignatureAppearanceMode mode;
    private boolean reuseExistingSignatureAppearanceStream;
    private boolean showSignatureReason;
    private boolean showSignDate;
    private boolean showSignerName;
    private boolean showWatermark;
    @Nullable private NativeAnnotationAppearanceStream signatureGraphic;
    @Nullable private NativeAnnotationAppearanceStream signatureWatermark;

    private NativeSignatureAppearance(@NonNull NativeSignatureAppearanceMode mode) {
        this.mode = mode;
    }

    @NonNull
    public static NativeSignatureAppearance create(@NonNull NativeSignatureAppearanceMode mode) {
        return new NativeSignatureAppearance(mode);
    }

    public void setReuseExistingSignatureAppearanceStream(boolean reuse) {
        reuseExistingSignatureAppearanceStream = reuse;
    }

    public void setShowSignatureReason(boolean show) {
        showSignatureReason = show;
    }

    public void setShowSignDate(boolean show) {
        showSignDate = show;
    }

    public void setShowSignerName(boolean show) {
        showSignerName = show;
    }

    public void setShowWatermark(boolean show) {
        showWatermark = show;
    }

    public void setSignatureGraphic(@NonNull NativeAnnotationAppearanceStream graphic) {
        signatureGraphic = graphic;
    }

    public void setSignatureWatermark(@NonNull NativeAnnotationAppearanceStream watermark) {
        signatureWatermark = watermark;
    }
}
