/*
 * Wraps an annotation kind that has no class of its own. It is built only from engine properties
 * and reports the type stored in its TYPE entry.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.TYPE;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** An annotation of a type that the SDK shows but doesn't edit, such as a caret or a watermark. */
public class UnknownAnnotation extends Annotation {

    /** An annotation with the given properties, as the engine holds them. */
    public UnknownAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        // The stored TYPE is used as an ordinal into AnnotationType.values(), falling back to
        // NONE's ordinal when absent. The stored value must fall within the enum's range, or the
        // array lookup throws.
        return AnnotationType.values()[getProperties().getInteger(TYPE, AnnotationType.NONE.ordinal())];
    }
}
