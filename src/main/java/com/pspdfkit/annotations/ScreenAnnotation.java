/*
 * Wraps a screen annotation built only from engine-held properties and reports the SCREEN type.
 * Rendition actions find such annotations by their object number.
 */
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** An area of the page where media plays. */
public class ScreenAnnotation extends Annotation {

    /** An annotation with the given properties, as the engine holds them. */
    public ScreenAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SCREEN;
    }
}
