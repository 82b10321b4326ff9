package com.pspdfkit.jetpack.compose.views

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.ui.click
import com.pspdfkit.internal.ui.clickables
import com.pspdfkit.internal.ui.dialog.ActionMenuDialog
import com.pspdfkit.internal.ui.nodes
import com.pspdfkit.internal.ui.texts
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.jetpack.compose.components.MainToolbar
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.isRendered
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Shows the PDF of its intent under the main toolbar in the DocumentView composable, as an app does, and notes what its listeners hear. */
class DocumentViewTestActivity : AppCompatActivity() {
    val events = mutableListOf<String>()
    var saveAllowed = true
    lateinit var documentState: DocumentState
    lateinit var composeView: ComposeView

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        composeView = ComposeView(this).apply { id = R.id.pspdf__activity_fragment_container }
        setContentView(composeView)
        composeView.setContent {
            documentState = rememberDocumentState(intent.data!!)
            val documentManager = DocumentManager(DocumentListener(
                onDocumentLoaded = { events += "loaded ${it.pageCount} pages" },
                onDocumentLoadFailed = { events += "failed" },
                onDocumentSave = { document, options -> events += "save ${document.pageCount} pages, incremental ${options.isIncremental}"; saveAllowed },
                onDocumentSaved = { events += "saved ${it.name}" },
                onDocumentSaveFailed = { e, file -> events += "save failed ${e is java.io.IOException} ${file?.name}"; true },
                onDocumentSaveCancelled = { events += "save cancelled ${it.name}" },
                onPageChanged = { page, progress -> events += "page $page, progress $progress" },
                onPageUpdated = { page, image -> events += "page $page image ${image.width}x${image.height}" }),
                AnnotationListener(), UiListener(onImmersiveModeEnabled = { events += "immersive $it" }))
            if (intent.getBooleanExtra(IMAGE, false)) {
                ImageDocumentView(documentState, Modifier.fillMaxSize(), documentManager)
            } else {
                Column {
                    MainToolbar(documentState = documentState)
                    DocumentView(documentState, Modifier.fillMaxSize(), documentManager)
                }
            }
        }
    }

    val documentView: DocumentView? get() = (documentState.documentConnection.getPdfFragment()?.view as ViewGroup?)?.getChildAt(0) as DocumentView?

    companion object {
        /** The intent's extra that shows the data as an image in the ImageDocumentView. */
        const val IMAGE = "image"
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentViewTest {
    private fun start(file: File = samplePdf(), image: Boolean = false) = Robolectric.buildActivity(DocumentViewTestActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DocumentViewTestActivity::class.java).setData(Uri.fromFile(file))
            .putExtra(DocumentViewTestActivity.IMAGE, image)).setup()

    private fun DocumentViewTestActivity.drawUntil(done: () -> Boolean) = window.decorView.drawUntil(done)

    @Test
    fun showsThePdfWithItsPagesRendered() {
        val activity = start().get()
        activity.drawUntil { activity.documentView?.isRendered() == true }
        assertEquals(setOf("loaded 2 pages", "page 0, progress 0.5"), activity.events.toSet())
    }

    @Test
    fun anImageIsShownAsADocumentOfOnePageOfItsSize() {
        val png = File.createTempFile("image", ".png").apply {
            deleteOnExit()
            ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", this)
        }
        val controller = start(png, image = true)
        controller.get().drawUntil { controller.get().documentView?.isRendered() == true }
        assertTrue("loaded 1 pages" in controller.get().events)
        val size = controller.get().documentState.documentConnection.getPdfFragment()!!.document!!.getPageSize(0)
        assertEquals(listOf(300f, 200f), listOf(size.width, size.height))
        // The image's connection tells the view's UI listener of immersive mode, as the document's does.
        controller.get().documentState.documentConnection.setImmersiveMode(true)
        assertTrue("immersive true" in controller.get().events)
        // Recreated, the view shows the image again in place of the fragment restored with the activity.
        val activity = controller.recreate().get()
        activity.drawUntil { "loaded 1 pages" in activity.events }
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ComposePdfFragment })
    }

    @Test
    fun aPageChangeOfTheStatesDocumentReachesTheListener() {
        val activity = start().get()
        activity.drawUntil { "page 0, progress 0.5" in activity.events }
        activity.documentState.documentConnection.getPdfFragment()!!.setPageIndex(1, true)
        activity.drawUntil { "page 1, progress 1.0" in activity.events }
    }

    @Test
    fun theStateIsKeptAcrossRecreationAndItsDocumentShownAgain() {
        val controller = start()
        val state = controller.get().documentState
        controller.get().drawUntil { "loaded 2 pages" in controller.get().events }
        val activity = controller.recreate().get()
        activity.drawUntil { activity.documentView?.isRendered() == true }
        assertNotSame(state, activity.documentState)
        assertEquals(state.documentUri, activity.documentState.documentUri)
        assertTrue("loaded 2 pages" in activity.events)
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ComposePdfFragment })
    }

    @Test
    fun aFileThatIsNoPdfReachesTheListenersFailure() {
        val activity = start(File.createTempFile("text", ".pdf").apply { writeText("no pdf") }).get()
        activity.drawUntil { "failed" in activity.events }
    }

    @Test
    fun theToolbarShowsTheFileNameAndItsItemsOpenTheirPartsOnTheDocumentButPrintingNeedsTheLicence() {
        val file = samplePdf()
        val activity = start(file).get()
        activity.drawUntil { "loaded 2 pages" in activity.events && activity.documentState.configurationState.value.document != null }
        val view = activity.composeView
        assertTrue(file.nameWithoutExtension in view.texts())
        assertFalse(activity.documentState.configurationState.value.isMenuItemEnabled(R.id.pspdf__menu_option_print))
        fun tap(title: String) = view.nodes().single { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(title) }.parent!!.click()
        val root = activity.documentState.fragment.requireView()
        val parts = listOf(R.id.pspdf__menu_option_outline, R.id.pspdf__menu_option_thumbnail_grid, R.id.pspdf__menu_option_settings)
        // Each item shows its part over the viewer, one at a time.
        listOf("Outline", "Thumbnail grid", "Settings").forEachIndexed { i, title ->
            tap(title)
            assertEquals(listOf(parts[i]), parts.filter { root.findViewById<View>(it) != null })
        }
        tap("Thumbnail grid")
        assertEquals(2, root.findViewById<RecyclerView>(R.id.pspdf__menu_option_thumbnail_grid)!!.adapter!!.itemCount)
        tap("Share")
        assertTrue(activity.supportFragmentManager.findFragmentByTag(ActionMenuDialog.FRAGMENT_TAG) is ActionMenuDialog)
    }

    @Test
    fun theOverflowMenuListsPrintingWhichTheLicenceRefuses() {
        val controller = start()
        val activity = controller.get()
        activity.drawUntil { activity.documentState.configurationState.value.document != null }
        // The open menu asks for a frame on every frame: frames come as time passes, not at once (or the looper never idles).
        ShadowChoreographer.setPaused(true)
        activity.composeView.nodes().single { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("More") }
            .parent!!.config[SemanticsActions.OnClick].action!!()
        val menu = { WindowManagerGlobal.getInstance().windowViews.filterIsInstance<AbstractComposeView>().singleOrNull() }
        activity.drawUntil { menu()?.texts()?.isNotEmpty() == true }
        assertEquals(listOf("Print"), menu()!!.texts())
        menu()!!.clickables().single().config[SemanticsActions.OnClick].action!!()
        activity.drawUntil { true }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertTrue("the menu stays open", menu()!!.isAttachedToWindow)
        // Closed with its activity, the menu asks for no more frames; the frame it asked for last is drawn, as
        // Compose draws no other frame in this JVM until then.
        controller.pause().stop().destroy()
        ShadowChoreographer.setPaused(false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theListenersHearOfPageImagesSavingAndImmersiveMode() {
        val file = File(java.nio.file.Files.createTempDirectory("docs").toFile(), "doc.pdf").also { samplePdf().copyTo(it) }
        val controller = start(file)
        val activity = controller.get()
        activity.drawUntil { activity.documentView?.isRendered() == true }
        val connection = activity.documentState.documentConnection
        val fragment = connection.getPdfFragment()!!
        val document = fragment.internalDocument!!
        activity.events.clear()
        // A page drawn anew after its annotation changed hands on its image, the size of the page in view.
        fragment.notifyAnnotationHasChanged(document.annotationProvider.getAnnotations(0).first())
        val page = activity.documentView!!.getChildWithPageIndex(0)!!
        activity.drawUntil { activity.events.isNotEmpty() }
        // A changed document is saved when asked unless a listener cancels, and when its activity stops.
        document.pdfMetadata.title = "Changed"
        activity.saveAllowed = false
        fragment.save()
        activity.saveAllowed = true
        controller.pause().stop()
        idleMainUntil { "saved doc.pdf" in activity.events }
        // Without its folder the file can't be written.
        document.pdfMetadata.title = "Changed again"
        file.parentFile!!.deleteRecursively()
        fragment.save()
        idleMainUntil { activity.events.last().startsWith("save failed") }
        connection.setImmersiveMode(true)
        connection.setImmersiveMode(true)
        connection.setImmersiveMode(false)
        val save = "save 2 pages, incremental true"
        assertEquals(listOf("page 0 image ${page.width}x${page.height}", save, "save cancelled doc.pdf", save, "saved doc.pdf", save,
            "save failed true doc.pdf", "immersive true", "immersive false"), activity.events)
    }
}
