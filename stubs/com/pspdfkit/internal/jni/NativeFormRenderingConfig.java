// Stand-in for the native PDF engine, which can't be had: how form fields are drawn.
package com.pspdfkit.internal.jni;

public final class NativeFormRenderingConfig {
    final int formHighlightColor;
    final int formRequiredFieldBorderColor;
    final int signHereOverlayBackgroundColor;
    final int formItemHighlightColor;
    final boolean showSignHereOverlay;

    public NativeFormRenderingConfig(int formHighlightColor, int formRequiredFieldBorderColor, int signHereOverlayBackgroundColor,
                                     int formItemHighlightColor, boolean showSignHereOverlay) {
        this.formHighlightColor = formHighlightColor;
        this.formRequiredFieldBorderColor = formRequiredFieldBorderColor;
        this.signHereOverlayBackgroundColor = signHereOverlayBackgroundColor;
        this.formItemHighlightColor = formItemHighlightColor;
        this.showSignHereOverlay = showSignHereOverlay;
    }
}
