/*
 * Exposes an attached-file annotation that is built only from existing engine properties, since it
 * has no page-index constructor. It reports FILE as its type and reads the name of the icon to
 * show.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** A file attached to the page, shown as an icon. */
public class FileAnnotation extends Annotation {

    /** An annotation with the given properties, as the engine holds them. */
    public FileAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FILE;
    }

    /** The name of the icon, such as "PushPin", "Paperclip", "Graph" or "Tag". */
    @NonNull
    public String getIconName() {
        // The name is only read here, from the ICON_NAME property, and falls back to "PushPin"
        // when absent.
        return getProperties().getString(ICON_NAME, "PushPin");
    }
}
