/*
 * Narrows the plain hit detector's results to what the user may act on. An annotation is dropped
 * if the optional filter matches it, and touch queries also drop annotations that are not
 * rendered. Unless the caller includes non-editable ones, an annotation must also pass
 * PresentationUtils' editability check and, if types are set, be of one of those types. Rectangle
 * and group queries work on all annotations of the page rather than on a touch.
 */
package com.pspdfkit.internal.views.page.helpers;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * Finds the annotation under a touch among those that are shown, leaving out those of a filter and,
 * unless asked for, those that can't be edited.
 */
public class EditableAnnotationHitDetector {
    @NonNull private final AnnotationHitDetector annotationHitDetector;
    /**
     * Null until set, in which case nothing is filtered out.
     */
    @Nullable private Predicate<Annotation> annotationFilter;
    /** The types the user may edit; null for all. */
    @Nullable private EnumSet<AnnotationType> editableAnnotationTypes;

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
            // Filtered or hidden annotations are skipped rather than ending the search, so one
            // below them can still be returned.
            if (isFiltered(annotation) || !PresentationUtils.isAnnotationRendered(annotation)) {
                continue;
            }
            // The first annotation that passes wins, and the list is topmost first, so this is the
            // topmost match.
            if (includeNotEditable || isEditable(annotation)) {
                return annotation;
            }
        }
        return null;
    }

    public void setEditableAnnotationTypes(@NonNull EnumSet<AnnotationType> editableAnnotationTypes) {
        // A copy, so later changes to the caller's set do not change what counts as editable.
        this.editableAnnotationTypes = EnumSet.copyOf(editableAnnotationTypes);
    }

    /** Whether the user may edit the annotation: it is shown, not read-only, and of an editable type. */
    public boolean isEditable(@NonNull Annotation annotation) {
        // Both conditions must hold. Once types are set, an annotation of any other type is never
        // editable here.
        return PresentationUtils.isAnnotationEditable(annotation)
            && (editableAnnotationTypes == null || editableAnnotationTypes.contains(annotation.getType()));
    }

    public boolean isRendered(@NonNull Annotation annotation) {
        return PresentationUtils.isAnnotationRendered(annotation);
    }

    /** The shown annotations under the touch, topmost first; without includeNotEditable only editable ones. */
    @NonNull
    public List<Annotation> getTouchedAnnotations(@NonNull MotionEvent event, @NonNull Matrix pdfToViewMatrix, boolean includeNotEditable) {
        final List<Annotation> touched = new ArrayList<>();
        for (Annotation annotation : annotationHitDetector.getTouchedAnnotations(event, pdfToViewMatrix)) {
            // Applies the same checks as getTouchedAnnotation, but keeps every match in
            // topmost-first order instead of stopping at the first.
            if (!isFiltered(annotation) && isRendered(annotation) && (includeNotEditable || isEditable(annotation))) {
                touched.add(annotation);
            }
        }
        return touched;
    }

    /** The editable annotations whose bounding boxes meet the rectangle in PDF points. */
    @NonNull
    public List<Annotation> getTouchedAnnotationsForRectangle(@NonNull RectF pdfRect, boolean onscreenOnly) {
        // The copy is sorted, so the caller's rect is left as given and its top and bottom may
        // come in either order.
        final RectF rect = new RectF(pdfRect);
        rect.sort();
        final List<Annotation> touched = new ArrayList<>();
        final RectF boundingBox = new RectF();
        for (Annotation annotation : annotationHitDetector.getPageAnnotations()) {
            annotation.getBoundingBox(boundingBox);
            boundingBox.sort();
            // RectF.intersects needs a real overlap. For example, boxes 0–10 and 10–20 on x share
            // only an edge and do not count.
            if (!isFiltered(annotation) && isEditable(annotation) && RectF.intersects(rect, boundingBox)) {
                touched.add(annotation);
            }
        }
        return touched;
    }

    /** All annotations of the page in the annotation's group, or null when it is in none. */
    @Nullable
    public List<Annotation> getAllMembersOfGroup(@NonNull Annotation annotation) {
        return getAllMembersOfGroup(annotation.getGroup());
    }

    /** All annotations of the page in the group, or null for no group. */
    @Nullable
    public List<Annotation> getAllMembersOfGroup(@Nullable String groupId) {
        // With no group id there is no group, so null is returned instead of an empty list.
        if (groupId == null) return null;
        final List<Annotation> members = new ArrayList<>();
        for (Annotation annotation : annotationHitDetector.getPageAnnotations()) {
            // The call is made on the known non-null id, so annotations without a group simply do
            // not match.
            if (groupId.equals(annotation.getGroup())) {
                members.add(annotation);
            }
        }
        return members;
    }

    private boolean isFiltered(@NonNull Annotation annotation) {
        // A null filter matches nothing. Otherwise, a true result hides the annotation from every
        // query.
        return annotationFilter != null && annotationFilter.test(annotation);
    }
}
