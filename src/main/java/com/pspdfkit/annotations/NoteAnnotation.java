/*
 * A note annotation keeps its text in the contents and its icon name under ICON_NAME. The
 * page-index constructor sets the box, the contents and the icon in that order, and the
 * property-map constructor takes them as stored.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** A note: an icon on the page that opens a text. */
public class NoteAnnotation extends Annotation {
    public NoteAnnotation(int pageIndex, @NonNull RectF boundingBox, @NonNull String contents, @NonNull String iconName) {
        super(pageIndex);
        setBoundingBox(boundingBox);
        setContents(contents);
        setIconName(iconName);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public NoteAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    /** The name of the icon, such as "Comment", "Note" or "Help". */
    @NonNull
    public String getIconName() {
        // Reads "Note" when no icon name is stored, so an annotation loaded without one still
        // reports a name.
        return getProperties().getString(ICON_NAME, "Note");
    }

    public void setIconName(@NonNull String iconName) {
        getProperties().put(ICON_NAME, iconName);
    }

    @Override
    public boolean isResizable() {
        return false;
    }
}
