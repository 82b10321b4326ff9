package com.pspdfkit.internal.views.page.helpers;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Which annotations may be shown as views over the page (the overlay) instead of in the page image. */
public final class OverlayModeUtils {

    /** The types overlaid unless the app asks for others: none, the page image shows every annotation. */
    public static final EnumSet<AnnotationType> DEFAULT_OVERLAY_TYPES = EnumSet.noneOf(AnnotationType.class);

    /** Links and popups are never drawn, and widgets are shown by the form editor. */
    private static final EnumSet<AnnotationType> TYPES_WITHOUT_OVERLAY = EnumSet.of(AnnotationType.LINK, AnnotationType.POPUP, AnnotationType.WIDGET);

    private OverlayModeUtils() {
    }

    public static boolean supportsAnnotationOverlay(@NonNull Annotation annotation) {
        return !TYPES_WITHOUT_OVERLAY.contains(annotation.getType());
    }

    @NonNull
    public static EnumSet<AnnotationType> sanitizeAnnotationTypesForOverlayMode(@NonNull EnumSet<AnnotationType> types) {
        final EnumSet<AnnotationType> sanitized = EnumSet.copyOf(types);
        sanitized.removeAll(TYPES_WITHOUT_OVERLAY);
        return sanitized;
    }

    @NonNull
    public static List<Annotation> sanitizeAnnotationsForOverlayMode(@NonNull List<Annotation> annotations) {
        final List<Annotation> sanitized = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (supportsAnnotationOverlay(annotation)) {
                sanitized.add(annotation);
            }
        }
        return sanitized;
    }
}
