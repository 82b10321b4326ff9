/*
 * Holds the settings of the PDF activity, and of these it keeps only the PdfConfiguration that
 * controls how the document is shown. The constructor is private, so instances come only from
 * Builder. The class is Serializable with a fixed serialVersionUID, so a saved form is not
 * rejected just because the computed UID would have changed.
 */
package com.pspdfkit.configuration.activity;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;

import java.io.Serializable;
import java.util.EnumSet;

/** How the PDF activity is set up. Made with {@link Builder}; it can be saved with the screen's state. */
public final class PdfActivityConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The annotation types listed in the outline's annotation list unless others are chosen: all but links and popups. */
    public static final EnumSet<AnnotationType> DEFAULT_LISTED_ANNOTATION_TYPES =
        EnumSet.complementOf(EnumSet.of(AnnotationType.LINK, AnnotationType.POPUP));

    @NonNull private final PdfConfiguration configuration;

    private PdfActivityConfiguration(@NonNull PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    /** How the document is shown. */
    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public static final class Builder {
        public Builder(@NonNull Context context) {}

        @NonNull
        public PdfActivityConfiguration build() {
            // Always wraps a PdfConfiguration from a new PdfConfiguration.Builder with nothing set
            // on it, so each call gives a new instance that holds that builder's defaults.
            return new PdfActivityConfiguration(new PdfConfiguration.Builder().build());
        }
    }
}
