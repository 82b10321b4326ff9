package com.pspdfkit.annotations;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** A sound on the page, shown as an icon. */
public class SoundAnnotation extends Annotation {
    public SoundAnnotation(int pageIndex, @NonNull RectF boundingBox) {
        super(pageIndex);
        setBoundingBox(boundingBox);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public SoundAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SOUND;
    }

    @Override
    public boolean isResizable() {
        return false;
    }
}
