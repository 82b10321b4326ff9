/*
 * Wraps a rich media annotation that exists only as engine-held properties, since its sole
 * constructor takes a property map, and reports the RICHMEDIA type.
 */
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** Rich media (video or sound) on the page. */
public class RichMediaAnnotation extends Annotation {

    /** An annotation with the given properties, as the engine holds them. */
    public RichMediaAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.RICHMEDIA;
    }
}
