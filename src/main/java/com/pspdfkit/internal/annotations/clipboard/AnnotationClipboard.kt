/*
 * Keeps the last copied or cut annotations as property maps, and each successful copy replaces
 * them all. Every access goes through one lock, so copying and reading from different threads
 * don't interleave.
 */
package com.pspdfkit.internal.annotations.clipboard

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.annotations.AnnotationPropertyMap

/** The annotations that were copied or cut, kept as copies of their properties until pasted. */
internal class AnnotationClipboard {
    /**
     * Stored maps are never handed out: each read builds new maps from them, so values a paste
     * puts into the returned maps don't land in the stored maps.
     */
    private val currentAnnotations = mutableListOf<AnnotationPropertyMap>()

    /** Whether all the annotations can be copied: there is one at least, and none is a form field, link, media or file. */
    fun canAnnotationsBeCopied(annotations: List<Annotation>?): Boolean =
        !annotations.isNullOrEmpty() && annotations.none { it.type in NOT_COPYABLE_TYPES }

    /** Replaces the clipboard's contents with copies of the annotations; false when they can't be copied. */
    @Synchronized
    fun copy(annotations: List<Annotation>): Boolean {
        // A refused copy returns before clearing, so the clipboard keeps what it held before.
        if (!canAnnotationsBeCopied(annotations)) return false
        currentAnnotations.clear()
        annotations.mapTo(currentAnnotations) { AnnotationPropertyMap(it.internal.properties) }
        return true
    }

    /** Copies of the properties of the annotations on the clipboard. */
    @Synchronized
    fun getAnnotationProperties(): List<AnnotationPropertyMap> = currentAnnotations.map { AnnotationPropertyMap(it) }

    /** Empties the clipboard. */
    @Synchronized
    fun resetCurrentAnnotations() = currentAnnotations.clear()

    private companion object {
        val NOT_COPYABLE_TYPES = setOf(
            AnnotationType.NONE, AnnotationType.WIDGET, AnnotationType.LINK, AnnotationType.POPUP, AnnotationType.RICHMEDIA,
            AnnotationType.SCREEN, AnnotationType.SOUND, AnnotationType.FILE,
        )
    }
}
