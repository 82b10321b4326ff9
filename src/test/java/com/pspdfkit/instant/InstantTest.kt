package com.pspdfkit.instant

import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.example.samplePdf
import com.pspdfkit.instant.exceptions.InstantDownloadException
import com.pspdfkit.instant.exceptions.InstantErrorCode
import com.pspdfkit.instant.internal.InstantServerStandIn
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl
import com.pspdfkit.instant.internal.annotations.comments.InstantCommentEditorModel
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorInstantCommentContentCard
import com.pspdfkit.instant.internal.client.InstantDocumentDownloader
import com.pspdfkit.instant.internal.client.InstantJwt
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.annotations.note.NoteEditorFragment
import com.pspdfkit.internal.annotations.preferences.AnnotationPreferencesManagerImpl
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.openPdf
import com.pspdfkit.ui.ViewerTestActivity
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.isRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InstantTest {
    private val server = InstantServerStandIn().apply { addDocument("report", samplePdf().readBytes()) }
    private val file = File.createTempFile("instant", ".pdf").apply { delete(); deleteOnExit() }
    private val layer = NativeServerDocumentLayer(server.url, file)

    @After
    fun stopServer() = server.close()

    private fun download(downloader: InstantDocumentDownloader, jwt: String) =
        downloader.downloadDocumentAsync(InstantJwt(jwt)).toList().timeout(10, TimeUnit.SECONDS).blockingGet()

    @Test
    fun aDocumentIsDownloadedFromTheServerWithItsProgress() {
        val downloader = InstantDocumentDownloader(layer)
        val progress = download(downloader, server.jwt("report", "main"))
        // The sample comes in pieces of 1 KB or less.
        assertTrue(progress.size >= 6)
        assertEquals(progress.map { it.currentProgress }.sorted(), progress.map { it.currentProgress })
        assertEquals(listOf(100, 100), progress.takeLast(2).map { it.currentProgress })
        assertTrue(progress.last().isInFinalState)
        assertEquals(2, openPdf(file).pageCount)
        // A finished download isn't run again.
        assertEquals(listOf(InstantDocumentDownloader.PROGRESS_FINAL_STATE), download(downloader, server.jwt("report", "main")))
    }

    @Test
    fun failedDownloadsReportWhyAndCanBeTriedAgain() {
        val downloader = InstantDocumentDownloader(layer)
        fun failure(jwt: String) = try {
            download(downloader, jwt)
            null
        } catch (e: RuntimeException) {
            (e as? InstantDownloadException ?: e.cause as InstantDownloadException).errorCode
        }
        assertEquals(InstantErrorCode.INVALID_JWT, failure("not a token"))
        InstantServerStandIn().use { other -> assertEquals(InstantErrorCode.AUTHENTICATION_FAILED, failure(other.jwt("report", "main"))) }
        assertEquals(InstantErrorCode.REQUEST_FAILED, failure(server.jwt("unknown", "main")))
        assertFalse(file.exists())
        download(downloader, server.jwt("report", "main"))
        assertTrue(file.exists())
    }

    @Test
    fun aCommentDraftIsWrittenAndPostedToTheAnnotationsThread() {
        val note = openPdf(samplePdf()).annotationProvider.getAnnotations(0).first { it.type == AnnotationType.NOTE }
        val preferences = AnnotationPreferencesManagerImpl(RuntimeEnvironment.getApplication()).apply { annotationCreator = "Ann" }
        val provider = InstantAnnotationProviderImpl(layer)
        val model = InstantCommentEditorModel(RuntimeEnvironment.getApplication(), note, preferences, provider)
        val cards = model.commentThreadObservable.test()
        // The cards are published from the refresh threads as each refresh ends; each step waits for its cards.
        fun lastCards(done: (List<Any>) -> Boolean): List<Any> {
            val end = System.currentTimeMillis() + 5000
            while (cards.values().lastOrNull()?.let(done) != true) {
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(5)
            }
            return cards.values().last()
        }
        lastCards { it.isEmpty() }

        val draft = model.createNewEmptyReplyAnnotationCardItem()
        assertFalse(model.canAddNewComments())
        lastCards { it.singleOrNull() === draft }
        model.updateAnnotationContents(draft, "Figures checked.")
        model.saveCurrentEdits()
        assertTrue(model.canAddNewComments())
        val posted = lastCards { it.singleOrNull() is NoteEditorInstantCommentContentCard }.single() as NoteEditorInstantCommentContentCard
        assertEquals(listOf("Figures checked.", "Ann"), listOf(posted.contentText, posted.comment.authorName))
        assertEquals(listOf("Figures checked."), provider.getCommentsForAnnotation(note).map { it.text })

        // Comments can be deleted by their author only; other cards take no edits.
        model.updateAnnotationContents(posted, "Changed")
        assertEquals("Figures checked.", posted.contentText)
        preferences.annotationCreator = "Bob"
        assertFalse(model.allowsDeletingItemOfCard(posted))
        model.deleteAnnotation(posted)
        preferences.annotationCreator = "Ann"
        model.deleteAnnotation(posted)
        lastCards { it.isEmpty() }

        model.unsubscribeAnnotation()
        cards.assertComplete()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTapOnACommentRootShowsItsThreadWhereACommentIsAdded() {
        download(InstantDocumentDownloader(layer), server.jwt("report", "main"))
        val activity = Robolectric.buildActivity(ViewerTestActivity::class.java).setup().get()
        val fragment = InstantPdfFragment.newInstance(layer, Uri.fromFile(file), PdfConfiguration.Builder().build())
        activity.supportFragmentManager.beginTransaction().add(ViewerTestActivity.CONTAINER_ID, fragment).commitNow()
        idleMainUntil { fragment.document != null }
        activity.documentView.drawUntil { activity.documentView.isRendered() }
        val note = fragment.document!!.annotationProvider.getAnnotations(0).first { it.type == AnnotationType.NOTE }
        // The comment-marker tool makes its note a comment root (adding it is refused by the licence); behind that gate, the sample's note is one.
        note.internal.markAsInstantCommentRoot()
        layer.addComment(note.internal.uuid, "Figures checked.", "Ann", null)
        fun editor(): NoteEditorFragment? = activity.supportFragmentManager.findFragmentByTag(NoteEditorFragment.FRAGMENT_TAG) as NoteEditorFragment?
        fun shownEditor(): View {
            activity.documentView.viewPoint(0, note.boundingBox.centerX(), note.boundingBox.centerY()).let { activity.documentView.tap(it.x, it.y) }
            idleMainUntil { editor()?.dialog?.isShowing == true }
            return editor()!!.requireView()
        }
        fun View.cards() = findViewById<ViewGroup>(R.id.pspdf__note_editor_cards)!!.let { cards -> (0 until cards.childCount).map { cards.getChildAt(it) } }
        fun View.comments() = cards().map { it.findViewById<EditText>(R.id.pspdf__note_editor_card_contents)!!.text.toString() }

        var view = shownEditor()
        idleMainUntil { view.comments() == listOf("Figures checked.") }
        assertEquals("Comments", view.findViewById<TextView>(R.id.pspdf__note_editor_title)!!.text.toString())
        view.findViewById<Button>(R.id.pspdf__note_editor_add)!!.performClick()
        idleMainUntil { view.comments().size == 2 }
        val draft = view.cards().last().findViewById<EditText>(R.id.pspdf__note_editor_card_contents)!!
        assertTrue(draft.isEnabled)
        draft.setText("Agreed.")
        // Closed, the editor posts the comment to the thread; opened again, it lists the thread.
        editor()!!.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idleMainUntil { editor() == null && layer.getComments(note.internal.uuid).size == 2 }
        view = shownEditor()
        idleMainUntil { view.comments() == listOf("Figures checked.", "Agreed.") }
        // Only the user's own comment can be deleted.
        assertEquals(listOf(View.GONE, View.VISIBLE), view.cards().map { it.findViewById<Button>(R.id.pspdf__note_editor_card_delete)!!.visibility })
    }
}
