/*
 * Holds how one annotation is drawn: form highlight and border colours, the sign-here overlay,
 * grayscale and inversion, and the redaction preview. The Builder collects values, and build
 * copies them into public final fields. A built object therefore never changes, and a Builder can
 * be reused, because later builder calls affect only later builds.
 */
package com.pspdfkit.configuration.rendering;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** How an annotation is drawn on its own: form colours, the sign-here overlay and colour filters. */
public final class AnnotationRenderConfiguration {
    @ColorInt public final int formHighlightColor;
    @ColorInt public final int formRequiredFieldBorderColor;
    @ColorInt public final int signHereOverlayBackgroundColor;
    @ColorInt public final int formItemHighlightColor;
    public final boolean showSignHereOverlay;
    public final boolean toGrayscale;
    public final boolean invertColors;
    /** Whether redaction annotations are drawn as they will look after redacting; null for the engine's default. */
    @Nullable public final Boolean drawRedactAsRedacted;

    private AnnotationRenderConfiguration(@NonNull Builder builder) {
        formHighlightColor = builder.formHighlightColor;
        formRequiredFieldBorderColor = builder.formRequiredFieldBorderColor;
        signHereOverlayBackgroundColor = builder.signHereOverlayBackgroundColor;
        formItemHighlightColor = builder.formItemHighlightColor;
        showSignHereOverlay = builder.showSignHereOverlay;
        toGrayscale = builder.toGrayscale;
        invertColors = builder.invertColors;
        drawRedactAsRedacted = builder.drawRedactAsRedacted;
    }

    public static final class Builder {
        /**
         * Color.TRANSPARENT is zero in every channel, so these colours start out invisible.
         */
        private int formHighlightColor = Color.TRANSPARENT;
        private int formRequiredFieldBorderColor = Color.TRANSPARENT;
        private int signHereOverlayBackgroundColor = Color.TRANSPARENT;
        private int formItemHighlightColor = Color.TRANSPARENT;
        /**
         * Starts false, so the sign-here overlay is off by default.
         */
        private boolean showSignHereOverlay;
        private boolean toGrayscale;
        private boolean invertColors;
        @Nullable private Boolean drawRedactAsRedacted;

        @NonNull
        public Builder toGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return this;
        }

        @NonNull
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        @NonNull
        public AnnotationRenderConfiguration build() {
            // Copies the values as they are at this moment. For example, toGrayscale(true).build()
            // followed by toGrayscale(false).build() on the same Builder gives two objects whose
            // toGrayscale differs.
            return new AnnotationRenderConfiguration(this);
        }
    }
}
