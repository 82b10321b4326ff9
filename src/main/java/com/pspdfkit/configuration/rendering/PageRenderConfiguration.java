/*
 * Holds how pages are drawn: the paper colour and whether colours are inverted or turned gray.
 * build copies the Builder's values into public final fields, so each built object is fixed.
 */
package com.pspdfkit.configuration.rendering;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/** How the pages of a document are drawn: paper colour and colour transformations. */
public final class PageRenderConfiguration {
    @ColorInt public final int paperColor;
    public final boolean invertColors;
    public final boolean toGrayscale;

    private PageRenderConfiguration(@NonNull Builder builder) {
        this.paperColor = builder.paperColor;
        this.invertColors = builder.invertColors;
        this.toGrayscale = builder.toGrayscale;
    }

    public static final class Builder {
        /**
         * Pages are drawn on white paper unless paperColor is called. Colour ints are ARGB, so the
         * alpha channel counts too.
         */
        @ColorInt private int paperColor = Color.WHITE;
        /**
         * Both transformations are off by default, which leaves page colours as they are.
         */
        private boolean invertColors = false;
        private boolean toGrayscale = false;

        @NonNull
        public Builder paperColor(@ColorInt int paperColor) {
            this.paperColor = paperColor;
            return this;
        }

        @NonNull
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        @NonNull
        public Builder toGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return this;
        }

        @NonNull
        public PageRenderConfiguration build() {
            return new PageRenderConfiguration(this);
        }
    }
}
