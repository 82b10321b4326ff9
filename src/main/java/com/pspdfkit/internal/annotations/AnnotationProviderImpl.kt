/*
 * Serves a document's annotations from the engine's annotation manager and keeps one Java
 * annotation per engine annotation in a cache keyed by the engine identifier. Reads, adds, removes
 * and z-order moves run under the instance lock, and each change is then announced to listeners on
 * the main thread, outside the lock. Adds and removes also produce undo edits: record sends each
 * to onEditRecordedListener, collects it into the running compound edit, or drops it while
 * withoutRecordingEdits runs. The Async variants wrap the same synchronous calls on the document's
 * metadata scheduler.
 */
package com.pspdfkit.internal.annotations

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.HighlightAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.annotations.RichMediaAnnotation
import com.pspdfkit.annotations.ScreenAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.annotations.SquigglyAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.StrikeOutAnnotation
import com.pspdfkit.annotations.UnderlineAnnotation
import com.pspdfkit.annotations.UnknownAnnotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.CompoundEdit
import com.pspdfkit.internal.undo.Edit
import com.pspdfkit.internal.undo.annotations.AnnotationAddRemoveEdit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The annotations of a document, kept by the engine. Each engine annotation gets one Java annotation,
 * made when it is first read; listeners are told of changes on the main thread.
 */
class AnnotationProviderImpl(private val document: InternalPdfDocument) : AnnotationProvider {

    /**
     * Copy-on-write, so the main thread can iterate the listeners while other threads add or
     * remove them.
     */
    private val listeners = CopyOnWriteArrayList<AnnotationProvider.OnAnnotationUpdatedListener>()
    /**
     * Filled by annotationFor and addAnnotationToPage and emptied per entry on removal, so
     * repeated reads return the same Annotation object for an engine annotation.
     */
    private val annotations = HashMap<Long, Annotation>()
    /** The edits of a compound action being recorded, or null. */
    private var compoundEdits: MutableList<Edit>? = null
    /**
     * False only inside withoutRecordingEdits; record drops edits while it is false.
     */
    private var isRecordingEdits = true

    /** Receives the annotations added and removed, for undoing. */
    var onEditRecordedListener: OnEditRecordedListener? = null

    val nativeAnnotationManager: NativeAnnotationManager
        get() = document.nativeDocument.annotationManager

    /**
     * Maps each engine annotation through annotationFor, so only annotations seen for the first
     * time are built from engine properties.
     */
    @Synchronized
    override fun getAnnotations(pageIndex: Int): List<Annotation> =
        nativeAnnotationManager.getAnnotations(pageIndex).map { annotationFor(it) }

    override fun getAnnotationsAsync(pageIndex: Int): Observable<List<Annotation>> =
        Observable.fromCallable { getAnnotations(pageIndex) }.subscribeOn(document.getMetadataScheduler(5))

    override fun getAnnotationAsync(pageIndex: Int, objectNumber: Int): Maybe<Annotation> =
        Maybe.fromCallable<Annotation> { getAnnotations(pageIndex).firstOrNull { it.objectNumber == objectNumber } }
            .subscribeOn(document.getMetadataScheduler(5))

    /** The annotation with the given uuid on the page. */
    fun getAnnotationAsync(pageIndex: Int, uuid: String): Maybe<Annotation> =
        Maybe.fromCallable<Annotation> { getAnnotations(pageIndex).firstOrNull { it.internal.uuid == uuid } }
            .subscribeOn(document.getMetadataScheduler(5))

    override fun getAllAnnotationsOfType(types: EnumSet<AnnotationType>): List<Annotation> =
        (0 until document.pageCount).flatMap { page -> getAnnotations(page).filter { it.type in types } }

    /**
     * The count is clamped to the pages left: with 10 pages, pageIndex 8 and pageCount 5 give
     * pages 8 and 9, and a pageIndex past the end gives a count of 0 and an empty stream.
     * concatMapIterable keeps the page order.
     */
    override fun getAllAnnotationsOfTypeAsync(types: EnumSet<AnnotationType>, pageIndex: Int, pageCount: Int): Observable<Annotation> =
        Observable.range(pageIndex, pageCount.coerceAtMost(document.pageCount - pageIndex).coerceAtLeast(0))
            .concatMapIterable { page -> getAnnotations(page).filter { it.type in types } }
            .subscribeOn(document.getMetadataScheduler(5))

    /**
     * Adds the annotation on top of its page. Writing it to the engine is refused without a licence
     * for annotation editing; then nothing is added.
     */
    override fun addAnnotationToPage(annotation: Annotation) {
        synchronized(this) {
            // An annotation that is already attached fails with IllegalArgumentException before
            // anything reaches the engine.
            require(!annotation.isAttached) { "The annotation is already attached to a page." }
            val nativeAnnotation = nativeAnnotationManager.createAnnotation(annotation.pageIndex, annotation.type.ordinal)
            // The engine numbers its new annotation; the number comes with its properties, as for the annotations it holds.
            val engineProperties = AnnotationPropertyMap().apply { synchronizeFromNative(nativeAnnotationManager, nativeAnnotation) }
            // Only OBJECT_NUMBER is taken from the engine's properties; the rest of the
            // annotation's own map stays as the caller set it.
            annotation.internal.properties.put(AnnotationPropertyConstants.OBJECT_NUMBER, engineProperties.getInteger(AnnotationPropertyConstants.OBJECT_NUMBER))
            annotation.internal.onAttached(document, this, nativeAnnotation)
            // A measurement's label is made once the annotation knows its document, whose secondary unit it shows.
            annotation.internal.updateMeasurementContentsString()
            try {
                // Passes a copy of the whole map as the dirty properties, so the write covers
                // every property the annotation has.
                annotation.internal.properties.setPropertiesDirty(AnnotationPropertyMap(annotation.internal.properties))
                annotation.internal.synchronizeToNativeObjectIfAttached()
            } catch (e: RuntimeException) {
                // On a failed write, the annotation is detached and the engine annotation removed
                // before rethrowing, so neither the cache nor the page keeps it, and no edit or
                // event follows.
                annotation.internal.onDetached()
                nativeAnnotationManager.removeAnnotation(nativeAnnotation)
                throw e
            }
            annotations[nativeAnnotation.identifier] = annotation
            // The edit holds a copy of the properties, so later changes to the annotation don't
            // alter the recorded edit.
            record(AnnotationAddRemoveEdit(annotation.pageIndex, annotation.objectNumber, AnnotationPropertyMap(annotation.internal.properties), true))
        }
        // Listeners are told only after the lock is released.
        onMainThread { it.onAnnotationCreated(annotation) }
    }

    override fun addAnnotationToPageAsync(annotation: Annotation): Completable =
        Completable.fromAction { addAnnotationToPage(annotation) }.subscribeOn(document.getMetadataScheduler(5))

    override fun removeAnnotationFromPage(annotation: Annotation) {
        synchronized(this) {
            // A detached annotation returns here, with no edit and no event.
            val nativeAnnotation = annotation.internal.nativeAnnotation ?: return
            // The edit is taken before the engine removal and the detaching, from the annotation's
            // current page, its number and a copy of its properties.
            record(AnnotationAddRemoveEdit(annotation.pageIndex, annotation.objectNumber, AnnotationPropertyMap(annotation.internal.properties), false))
            nativeAnnotationManager.removeAnnotation(nativeAnnotation)
            annotations.remove(nativeAnnotation.identifier)
            annotation.internal.onDetached()
        }
        onMainThread { it.onAnnotationRemoved(annotation) }
    }

    override fun removeAnnotationFromPageAsync(annotation: Annotation): Completable =
        Completable.fromAction { removeAnnotationFromPage(annotation) }.subscribeOn(document.getMetadataScheduler(5))

    /**
     * Gives -1 for an annotation with no engine annotation.
     */
    override fun getZIndex(annotation: Annotation): Int =
        annotation.internal.nativeAnnotation?.let { nativeAnnotationManager.getZIndex(it) } ?: -1

    override fun getZIndexAsync(annotation: Annotation): Single<Int> =
        Single.fromCallable { getZIndex(annotation) }.subscribeOn(document.getMetadataScheduler(5))

    override fun moveAnnotation(annotation: Annotation, zIndex: Int) {
        val pageIndex = annotation.pageIndex
        val oldOrder: List<Annotation>
        val newOrder: List<Annotation>
        synchronized(this) {
            val nativeAnnotation = annotation.internal.nativeAnnotation ?: return
            // Both orders are read under the same lock, so no other change can fall between them,
            // and listeners get the exact before and after of this move.
            oldOrder = getAnnotations(pageIndex)
            nativeAnnotationManager.moveAnnotation(nativeAnnotation, zIndex)
            newOrder = getAnnotations(pageIndex)
        }
        onMainThread { it.onAnnotationZOrderChanged(pageIndex, oldOrder, newOrder) }
    }

    override fun moveAnnotationAsync(annotation: Annotation, zIndex: Int): Completable =
        Completable.fromAction { moveAnnotation(annotation, zIndex) }.subscribeOn(document.getMetadataScheduler(5))

    override fun addOnAnnotationUpdatedListener(listener: AnnotationProvider.OnAnnotationUpdatedListener) {
        // addIfAbsent makes a second registration of the same listener a no-op.
        listeners.addIfAbsent(listener)
    }

    override fun removeOnAnnotationUpdatedListener(listener: AnnotationProvider.OnAnnotationUpdatedListener) {
        listeners.remove(listener)
    }

    /** Runs the action and hands the annotations it added and removed to the listener as one edit. */
    fun createCompoundEditForAction(listener: OnEditRecordedListener?, action: Runnable) {
        val edits = mutableListOf<Edit>()
        // Set under the lock because record reads it inside synchronized blocks on any thread;
        // edits that other threads record during the action land in the same list.
        synchronized(this) { compoundEdits = edits }
        try {
            action.run()
        } finally {
            // Cleared in finally, so a throwing action stops the collecting; the exception then
            // skips the delivery below, and the collected edits are dropped.
            synchronized(this) { compoundEdits = null }
        }
        // An action that added or removed nothing gives no edit at all.
        if (edits.isNotEmpty()) listener?.onEditRecorded(CompoundEdit(edits))
    }

    fun createCompoundEditForAction(action: Runnable) = createCompoundEditForAction(onEditRecordedListener, action)

    /** Runs the action without recording its edits (for undoing and redoing them). */
    fun <T> withoutRecordingEdits(action: () -> T): T = synchronized(this) {
        // The lock is held for the whole action, so provider calls from other threads wait; the
        // same thread may still call back in, because the lock is reentrant.
        isRecordingEdits = false
        try {
            action()
        } finally {
            // Reset in finally, so a throwing action doesn't leave recording turned off.
            isRecordingEdits = true
        }
    }

    /** The annotation with the object number on the page, or null. */
    fun findAnnotation(pageIndex: Int, objectNumber: Int): Annotation? = getAnnotations(pageIndex).firstOrNull { it.objectNumber == objectNumber }

    /** A new annotation made of a copy of the properties. */
    fun createAnnotationFrom(properties: AnnotationPropertyMap): Annotation = createAnnotation(AnnotationPropertyMap(properties))

    private fun record(edit: Edit) {
        if (!isRecordingEdits) return
        // add returns true for a list, so the listener is reached only when no compound edit is
        // running.
        compoundEdits?.add(edit) ?: onEditRecordedListener?.onEditRecorded(edit)
    }

    /** Tells the listeners that the annotation changed. */
    fun notifyAnnotationUpdated(annotation: Annotation) = onMainThread { it.onAnnotationUpdated(annotation) }

    /** Writes changed properties to the engine annotation; returns its new bounding box. */
    fun setProperties(nativeAnnotation: NativeAnnotation, updatedProperties: ByteArray, deletedProperties: ByteArray): RectF? =
        nativeAnnotationManager.setProperties(nativeAnnotation, updatedProperties, deletedProperties)

    /**
     * getOrPut builds and attaches an annotation only on a cache miss; callers hold the instance
     * lock, which keeps the plain HashMap out of concurrent use.
     */
    private fun annotationFor(nativeAnnotation: NativeAnnotation): Annotation = annotations.getOrPut(nativeAnnotation.identifier) {
        val properties = AnnotationPropertyMap()
        properties.synchronizeFromNative(nativeAnnotationManager, nativeAnnotation)
        createAnnotation(properties).also { it.internal.onAttached(document, this, nativeAnnotation) }
    }

    /**
     * A missing TYPE reads as 0. A type with no class here becomes UnknownAnnotation, and an id
     * past the enum throws IndexOutOfBoundsException.
     */
    private fun createAnnotation(properties: AnnotationPropertyMap): Annotation =
        when (AnnotationType.entries[properties.getInteger(AnnotationPropertyConstants.TYPE, 0)]) {
            AnnotationType.HIGHLIGHT -> HighlightAnnotation(properties)
            AnnotationType.STRIKEOUT -> StrikeOutAnnotation(properties)
            AnnotationType.UNDERLINE -> UnderlineAnnotation(properties)
            AnnotationType.SQUIGGLY -> SquigglyAnnotation(properties)
            AnnotationType.FREETEXT -> FreeTextAnnotation(properties)
            AnnotationType.NOTE -> NoteAnnotation(properties)
            AnnotationType.INK -> InkAnnotation(properties)
            AnnotationType.SQUARE -> SquareAnnotation(properties)
            AnnotationType.CIRCLE -> CircleAnnotation(properties)
            AnnotationType.STAMP -> StampAnnotation(properties)
            AnnotationType.LINE -> LineAnnotation(properties)
            AnnotationType.LINK -> LinkAnnotation(properties)
            AnnotationType.RICHMEDIA -> RichMediaAnnotation(properties)
            AnnotationType.SCREEN -> ScreenAnnotation(properties)
            AnnotationType.FILE -> FileAnnotation(properties)
            AnnotationType.SOUND -> SoundAnnotation(properties)
            AnnotationType.WIDGET -> WidgetAnnotation(properties)
            AnnotationType.REDACT -> RedactionAnnotation(properties)
            AnnotationType.POLYGON -> PolygonAnnotation(properties)
            AnnotationType.POLYLINE -> PolylineAnnotation(properties)
            else -> UnknownAnnotation(properties)
        }

    private fun onMainThread(event: (AnnotationProvider.OnAnnotationUpdatedListener) -> Unit) {
        // With no listener, nothing is posted; otherwise the list is iterated when the posted call
        // runs, so a listener added before then also gets the event.
        if (listeners.isEmpty()) return
        Modules.getThreading().runOnTheMainThread(Runnable { listeners.forEach(event) })
    }
}
