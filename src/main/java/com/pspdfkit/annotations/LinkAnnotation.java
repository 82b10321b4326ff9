/*
 * A link annotation whose only state of its own is the action stored under ACTION in the property
 * map. getAction returns null when none is stored, and setAction passes null straight to the map.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** A link: an area of the page that runs an action when tapped. */
public class LinkAnnotation extends Annotation {
    public LinkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public LinkAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    @Nullable
    public Action getAction() {
        return getProperties().get(ACTION, Action.class);
    }

    public void setAction(@Nullable Action action) {
        getProperties().put(ACTION, action);
    }
}
