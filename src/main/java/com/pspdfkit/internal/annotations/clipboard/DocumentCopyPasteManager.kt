/*
 * Connects a document to the clipboard held by Modules: copy and cut store property maps there,
 * and paste turns them back into annotations on a page of this document. Cut and paste each run
 * inside one compound edit of the document's annotation provider, so each batch counts as a single
 * edit. The asynchronous variants wrap the same calls in RxJava sources: a refused copy or cut
 * becomes an error, and an empty paste becomes an empty Maybe.
 */
package com.pspdfkit.internal.annotations.clipboard

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants
import com.pspdfkit.internal.annotations.AnnotationPropertyMap
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import java.util.UUID

/**
 * Copies, cuts and pastes the annotations of a document through the SDK's clipboard. Pasted
 * annotations are added to the page, which needs the annotation-editing licence.
 */
internal class DocumentCopyPasteManager(private val document: InternalPdfDocument) : CopyPasteManager {
    /**
     * Read from Modules on each access instead of being stored in this object.
     */
    private val clipboard: AnnotationClipboard
        get() = Modules.getAnnotationClipboard()

    override fun canPasteAnnotations() = clipboard.getAnnotationProperties().isNotEmpty()

    override fun copyAnnotation(annotation: Annotation) = copyAnnotations(listOf(annotation))

    override fun copyAnnotationAsync(annotation: Annotation): Completable = copyAnnotationsAsync(listOf(annotation))

    override fun copyAnnotations(list: List<Annotation>) = clipboard.copy(list)

    /**
     * check throws IllegalStateException when the copy is refused, and the Completable delivers it
     * as an error.
     */
    override fun copyAnnotationsAsync(list: List<Annotation>): Completable =
        Completable.fromAction { check(copyAnnotations(list)) { "The annotations can't be copied." } }

    override fun cutAnnotation(annotation: Annotation) = cutAnnotations(listOf(annotation))

    override fun cutAnnotationAsync(annotation: Annotation): Completable = cutAnnotationsAsync(listOf(annotation))

    /** Copies the annotations and removes them from their pages, as one edit. */
    override fun cutAnnotations(list: List<Annotation>): Boolean {
        // When the annotations can't be copied, nothing is removed from the pages.
        if (!clipboard.copy(list)) return false
        document.annotationProvider.createCompoundEditForAction { list.forEach { document.annotationProvider.removeAnnotationFromPage(it) } }
        return true
    }

    override fun cutAnnotationsAsync(list: List<Annotation>): Completable =
        Completable.fromAction { check(cutAnnotations(list)) { "The annotations can't be cut." } }

    /** Pastes the annotations onto the page, moved a little from where they were copied. */
    override fun pasteAnnotations(pageIndex: Int): List<Annotation> = paste(pageIndex, null)

    /** Pastes the annotations onto the page, centred on the point (PDF coordinates). */
    override fun pasteAnnotations(pageIndex: Int, point: PointF): List<Annotation> = paste(pageIndex, point)

    override fun pasteAnnotationsAsync(pageIndex: Int): Maybe<List<Annotation>> = pasteAsync(pageIndex, null)

    override fun pasteAnnotationsAsync(pageIndex: Int, point: PointF): Maybe<List<Annotation>> = pasteAsync(pageIndex, point)

    /**
     * An empty result becomes null, which makes the Maybe complete without a value.
     */
    private fun pasteAsync(pageIndex: Int, point: PointF?): Maybe<List<Annotation>> =
        Maybe.fromCallable<List<Annotation>> { paste(pageIndex, point).ifEmpty { null } }

    private fun paste(pageIndex: Int, point: PointF?): List<Annotation> {
        val copies = clipboard.getAnnotationProperties()
        // With an empty clipboard nothing is added and no compound edit is opened.
        if (copies.isEmpty()) return emptyList()
        val union = RectF()
        // Each bounding box is sorted before the union, because PDF boxes have top above bottom
        // and RectF.union ignores a rectangle whose top is not below its bottom. Because the union
        // starts as an empty RectF, the first box is taken as it is instead of being joined with
        // the origin. Copies without a bounding box are left out of the union.
        copies.forEach { properties -> properties.get(AnnotationPropertyConstants.BOUNDING_BOX, RectF::class.java)?.let { union.union(sorted(it)) } }
        // With a point, the whole group moves so that the centre of its union lands on the point:
        // centre (100, 200) and point (300, 450) give dx 200 and dy 250. Without a point, each
        // copy moves by (10, -10), which is right and down because y grows upward in PDF
        // coordinates.
        val dx = if (point != null) point.x - union.centerX() else PASTE_OFFSET
        val dy = if (point != null) point.y - union.centerY() else -PASTE_OFFSET
        val pasted = mutableListOf<Annotation>()
        document.annotationProvider.createCompoundEditForAction {
            for (properties in copies) {
                // The object number is removed and a new UUID is set, so the pasted annotation is
                // a new one that shares no identity with the one that was copied.
                properties.removeKey(AnnotationPropertyConstants.OBJECT_NUMBER)
                properties.put(AnnotationPropertyConstants.PAGE_INDEX, pageIndex)
                properties.put(AnnotationPropertyConstants.UUID, UUID.randomUUID().toString())
                offset(properties, dx, dy)
                val annotation = document.annotationProvider.createAnnotationFrom(properties)
                document.annotationProvider.addAnnotationToPage(annotation)
                pasted += annotation
            }
        }
        return pasted
    }

    private companion object {
        /** How far (in PDF points) an annotation pasted without a point is moved right and down. */
        const val PASTE_OFFSET = 10f

        fun sorted(rect: RectF) = RectF(rect).apply { sort() }

        /** Moves every geometric property of an annotation by (dx, dy). */
        @Suppress("UNCHECKED_CAST")
        fun offset(properties: AnnotationPropertyMap, dx: Float, dy: Float) {
            // Rectangles, lists of points, lists of rectangles and nested lists are shifted; a
            // nested list is treated as a list of points. All other values are kept as they are.
            for (key in properties.keys()) {
                when (val value = properties.get(key, Any::class.java)) {
                    is RectF -> properties.put(key, RectF(value).apply { offset(dx, dy) })
                    is List<*> -> properties.put(key, value.map { item ->
                        when (item) {
                            is PointF -> PointF(item.x + dx, item.y + dy)
                            is RectF -> RectF(item).apply { offset(dx, dy) }
                            is List<*> -> (item as List<PointF>).map { PointF(it.x + dx, it.y + dy) }
                            else -> item
                        }
                    })
                }
            }
        }
    }
}
