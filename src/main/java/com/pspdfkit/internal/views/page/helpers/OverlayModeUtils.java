/*
 * Filters annotation types and annotations down to the ones that can be shown as overlay views,
 * and tells whether the overlay view for a type holds an engine rendering. Two fixed sets decide
 * everything. A type in UNSUPPORTED_OVERLAY_TYPES is dropped by both sanitize methods and rejected
 * by supportsAnnotationOverlay. hasRenderedAnnotationView depends only on PLATFORM_VIEW_TYPES. The
 * methods hold no state, so they can be called in any order.
 */
package com.pspdfkit.internal.views.page.helpers;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Which annotations may be shown as views over their page instead of in the page image. */
public final class OverlayModeUtils {
    /** Types shown over the page by default: those that the platform draws as icons. */
    public static final EnumSet<AnnotationType> DEFAULT_OVERLAY_TYPES = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE, AnnotationType.SOUND);

    /**
     * Types that are never overlaid: links and popups are not part of the page image, widgets are
     * shown by the form editor, screen and rich media annotations by the media player.
     */
    private static final EnumSet<AnnotationType> UNSUPPORTED_OVERLAY_TYPES = EnumSet.of(AnnotationType.NONE, AnnotationType.LINK,
        AnnotationType.POPUP, AnnotationType.WIDGET, AnnotationType.SCREEN, AnnotationType.RICHMEDIA);

    /** Types whose overlay views show the engine's drawing of them, rather than a platform icon or text. */
    private static final EnumSet<AnnotationType> PLATFORM_VIEW_TYPES = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE,
        AnnotationType.SOUND, AnnotationType.FREETEXT);

    /**
     * Not instantiable; every member is static.
     */
    private OverlayModeUtils() {
    }

    /** The types that may be overlaid. */
    @NonNull
    public static EnumSet<AnnotationType> sanitizeAnnotationTypesForOverlayMode(@NonNull EnumSet<AnnotationType> annotationTypes) {
        // Works on a copy, so the caller's set stays unchanged; copying from an EnumSet also works
        // when it is empty.
        final EnumSet<AnnotationType> sanitized = EnumSet.copyOf(annotationTypes);
        sanitized.removeAll(UNSUPPORTED_OVERLAY_TYPES);
        return sanitized;
    }

    /** The annotations that may be overlaid, in their order. */
    @NonNull
    public static List<Annotation> sanitizeAnnotationsForOverlayMode(@NonNull List<Annotation> annotations) {
        // Sized to the input, which is the most it can hold. A new list is returned even when
        // nothing is dropped.
        final List<Annotation> sanitized = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (supportsAnnotationOverlay(annotation)) {
                sanitized.add(annotation);
            }
        }
        return sanitized;
    }

    /**
     * Decides by type alone, for example false for a LINK annotation and true for a NOTE.
     */
    public static boolean supportsAnnotationOverlay(@NonNull Annotation annotation) {
        return !UNSUPPORTED_OVERLAY_TYPES.contains(annotation.getType());
    }

    /** Whether the overlay view of the type holds a rendering of the annotation, whose memory counts towards the limit. */
    public static boolean hasRenderedAnnotationView(@NonNull AnnotationType annotationType) {
        // True for every type outside the set, including unsupported ones such as LINK, so this
        // check is separate from supportsAnnotationOverlay; FREETEXT gives false.
        return !PLATFORM_VIEW_TYPES.contains(annotationType);
    }
}
