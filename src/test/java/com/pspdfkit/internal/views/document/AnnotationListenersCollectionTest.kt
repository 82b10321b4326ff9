/*
 * Tests the hub that passes annotation events from a document's annotation provider to the
 * listeners registered on it. The update test registers a listener, attaches the document, fires
 * an update from a worker thread and checks that the event arrives on a thread whose name contains
 * "Main". It then swaps the listener for another and clears the hub, after which provider events
 * no longer reach anyone. The selection test checks that listeners are asked to prepare a
 * selection in registration order until one refuses, that every listener hears of the selection,
 * and that notifying from a non-main thread throws.
 */
package com.pspdfkit.internal.views.document

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.example.samplePdf
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.internal.model.InternalPdfDocument
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The hub that relays annotation events to the listeners of a document view. */
@RunWith(RobolectricTestRunner::class)
class AnnotationListenersCollectionTest {
    private val document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(samplePdf())) as InternalPdfDocument
    /**
     * The threading module is what the hub uses to move provider events onto the main thread.
     */
    private val hub = AnnotationListenersCollection(Modules.getThreading())
    private val events = mutableListOf<String>()

    private val updates = object : AnnotationProvider.OnAnnotationUpdatedListener {
        override fun onAnnotationCreated(annotation: Annotation) { events += "created" }
        // Records whether the callback ran on a thread whose name contains "Main", so the event
        // string shows where it was delivered.
        override fun onAnnotationUpdated(annotation: Annotation) { events += "updated ${annotation.type} on ${Thread.currentThread().name.contains("Main")}" }
        override fun onAnnotationRemoved(annotation: Annotation) { events += "removed" }
        override fun onAnnotationZOrderChanged(pageIndex: Int, oldOrder: List<Annotation>, newOrder: List<Annotation>) {}
    }

    @Test
    fun relaysProviderEventsToTheMainThreadWhileListenersAreThere() {
        val note = document.annotationProvider.getAnnotations(0).first { it.contents == "A note on page one" }
        hub.addOnAnnotationUpdatedListener(updates)
        hub.setDocument(document)
        val worker = Thread { document.annotationProvider.notifyAnnotationUpdated(note) }.apply { start() }
        // Both conditions are needed: the worker fires the event, but the relay arrives later as a
        // task posted to the main thread.
        idleMainUntil { !worker.isAlive && events.isNotEmpty() }
        assertEquals(listOf("updated NOTE on true"), events)
        // Without listeners the hub lets go of the provider.
        hub.removeOnAnnotationUpdatedListener(updates)
        // Delegating to updates creates a distinct listener instance that still writes into
        // events.
        hub.addOnAnnotationUpdatedListener(object : AnnotationProvider.OnAnnotationUpdatedListener by updates {})
        hub.clear()
        document.annotationProvider.notifyAnnotationUpdated(note)
        // Gives any relay that might have been posted a chance to run before the count is checked.
        idleMainUntil { true }
        // Still 1: after clear, the second update reached no listener.
        assertEquals(1, events.size)
    }

    @Test
    fun selectionIsPreparedUntilAListenerRefusesItAndNotifiedOnTheUiThreadOnly() {
        val note = document.annotationProvider.getAnnotations(0).first()
        val asked = mutableListOf<String>()
        // Each listener returns allow from the prepare call and records its name when asked.
        fun listener(name: String, allow: Boolean) = object : AnnotationManager.OnAnnotationSelectedListener {
            override fun onPrepareAnnotationSelection(controller: AnnotationSelectionController, annotation: Annotation, annotationCreated: Boolean) =
                allow.also { asked += name }
            override fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean) { asked += "$name selected" }
        }
        hub.addOnAnnotationSelectedListener(listener("a", true))
        hub.addOnAnnotationSelectedListener(listener("b", false))
        hub.addOnAnnotationSelectedListener(listener("c", true))
        // b refuses, so the result is false and c is never asked.
        assertFalse(hub.notifyPrepareAnnotationSelection(object : AnnotationSelectionController {}, note, true))
        assertEquals(listOf("a", "b"), asked)
        hub.notifyAnnotationSelected(note, false)
        // containsAll ignores order; every listener is told of the selection even though b refused
        // to prepare it.
        assertTrue(asked.containsAll(listOf("a selected", "b selected", "c selected")))
        var failure: Throwable? = null
        // join waits for the thread, so failure holds its outcome before the assertion reads it.
        Thread { failure = runCatching { hub.notifyAnnotationSelected(note, false) }.exceptionOrNull() }.apply { start() }.join()
        assertTrue(failure is IllegalStateException)
    }
}
