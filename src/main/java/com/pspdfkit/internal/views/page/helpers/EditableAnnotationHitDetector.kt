package com.pspdfkit.internal.views.page.helpers

import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.utilities.PresentationUtils
import java.util.EnumSet

/**
 * Finds the annotations of a page under a touch or in a rectangle, telling which of them the user
 * may edit (their type is editable and they aren't read-only) and which are drawn at all.
 */
internal class EditableAnnotationHitDetector(private val annotationHitDetector: AnnotationHitDetector) {

    private var editableAnnotationTypes: EnumSet<AnnotationType> = EnumSet.noneOf(AnnotationType::class.java)

    fun setEditableAnnotationTypes(editableAnnotationTypes: EnumSet<AnnotationType>) {
        this.editableAnnotationTypes = EnumSet.copyOf(editableAnnotationTypes)
    }

    fun isEditable(annotation: Annotation): Boolean =
        annotation.type in editableAnnotationTypes && !annotation.hasFlag(AnnotationFlags.READONLY)

    fun isRendered(annotation: Annotation): Boolean = PresentationUtils.isAnnotationRendered(annotation)

    /** The topmost drawn annotation under the touch; only an editable one unless [includeNonEditable]. */
    fun getTouchedAnnotation(event: MotionEvent, pdfToViewMatrix: Matrix, includeNonEditable: Boolean): Annotation? =
        getTouchedAnnotations(event, pdfToViewMatrix, includeNonEditable).firstOrNull()

    /** The drawn annotations under the touch, topmost first; only editable ones unless [includeNonEditable]. */
    fun getTouchedAnnotations(event: MotionEvent, pdfToViewMatrix: Matrix, includeNonEditable: Boolean): MutableList<Annotation> =
        annotationHitDetector.getTouchedAnnotations(event, pdfToViewMatrix)
            .filterTo(ArrayList()) { isRendered(it) && (includeNonEditable || isEditable(it)) }

    /** The editable annotations whose bounding boxes meet the rectangle in PDF points. */
    fun getTouchedAnnotationsForRectangle(pdfRect: RectF, onscreenOnly: Boolean): List<Annotation> {
        val rect = sorted(pdfRect)
        return annotationHitDetector.pageAnnotations.filter { annotation ->
            isRendered(annotation) && isEditable(annotation) && RectF.intersects(rect, sorted(annotation.boundingBox))
        }
    }

    /** All annotations of the page in the annotation's group, or null when it is in none. */
    fun getAllMembersOfGroup(annotation: Annotation): List<Annotation>? = getAllMembersOfGroup(annotation.group)

    /** All annotations of the page in the group, or null for no group. */
    fun getAllMembersOfGroup(groupId: String?): List<Annotation>? {
        if (groupId == null) return null
        return annotationHitDetector.pageAnnotations.filter { it.group == groupId }
    }

    /** The rect with top < bottom, as RectF.intersects expects. */
    private fun sorted(rect: RectF) = RectF(rect).apply { sort() }
}
