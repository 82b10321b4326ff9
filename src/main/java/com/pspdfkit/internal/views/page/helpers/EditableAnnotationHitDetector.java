package com.pspdfkit.internal.views.page.helpers;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.function.Predicate;

/**
 * Finds the annotation under a touch among those that are shown, leaving out those of a filter and,
 * unless asked for, those that can't be edited.
 */
public class EditableAnnotationHitDetector {
    @NonNull private final AnnotationHitDetector annotationHitDetector;
    @Nullable private Predicate<Annotation> annotationFilter;

    public EditableAnnotationHitDetector(@NonNull AnnotationHitDetector annotationHitDetector) {
        this.annotationHitDetector = annotationHitDetector;
    }

    /** Annotations for which the filter holds are not detected; null detects all. */
    public void setAnnotationFilter(@Nullable Predicate<Annotation> annotationFilter) {
        this.annotationFilter = annotationFilter;
    }

    /** The topmost annotation under the touch that is shown and, without includeNotEditable, editable; or null. */
    @Nullable
    public Annotation getTouchedAnnotation(@NonNull MotionEvent event, @NonNull Matrix pdfToViewMatrix, boolean includeNotEditable) {
        for (Annotation annotation : annotationHitDetector.getTouchedAnnotations(event, pdfToViewMatrix)) {
            if (isFiltered(annotation) || !PresentationUtils.isAnnotationRendered(annotation)) {
                continue;
            }
            if (includeNotEditable || PresentationUtils.isAnnotationEditable(annotation)) {
                return annotation;
            }
        }
        return null;
    }

    private boolean isFiltered(@NonNull Annotation annotation) {
        return annotationFilter != null && annotationFilter.test(annotation);
    }
}
