package com.pspdfkit.configuration.activity;

import com.pspdfkit.annotations.AnnotationType;

import java.util.EnumSet;

/** How the PDF activity is set up. */
public final class PdfActivityConfiguration {

    /** The annotation types listed in the outline's annotation list unless others are chosen: all but links and popups. */
    public static final EnumSet<AnnotationType> DEFAULT_LISTED_ANNOTATION_TYPES =
        EnumSet.complementOf(EnumSet.of(AnnotationType.LINK, AnnotationType.POPUP));

    private PdfActivityConfiguration() {}
}
