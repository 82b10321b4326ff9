package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An annotation that shows text in a box on the page. */
public class FreeTextAnnotation extends Annotation {
    @Nullable
    private String fontName;

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    @Nullable
    public String getFontName() {
        return fontName;
    }

    public void setFontName(@Nullable String fontName) {
        this.fontName = fontName;
    }
}
