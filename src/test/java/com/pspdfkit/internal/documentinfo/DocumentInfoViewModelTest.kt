/*
 * Drives DocumentInfoViewModel the way the document-info screen would. addDocument fills state
 * with groups of items, and the edit button toggles editing mode on and off. Leaving editing
 * writes the changed items to the document and saves it. Every toggle idles the main looper, so
 * the model's posted work is done before state is read. The tests cover a successful save,
 * listeners that veto a mode change, failed saves and which items and groups are hidden.
 */
package com.pspdfkit.internal.documentinfo

import android.os.Looper
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.openReadOnlyPdf
import com.pspdfkit.internal.testDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem.Type
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentInfoViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Collects every document the save listener reports, so a test can check that a save happened
     * once or never.
     */
    private val saved = mutableListOf<PdfDocument>()
    private val model = DocumentInfoViewModel().apply {
        addOnDocumentInfoViewSaveListener(object : OnDocumentInfoViewSaveListener {
            override fun onDocumentInfoChangesSaved(document: PdfDocument) { saved += document }
        })
    }

    /**
     * Flattens all groups and returns the one item of that type; single throws if there is none or
     * more than one.
     */
    private fun item(type: Type) = model.state.value.list.flatMap { it.items }.single { it.type == type }

    private fun toggle() {
        model.onToggleEditModeFabPressed(context)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Editing mode and save failure. */
    private fun modes() = model.state.value.let { listOf(it.isInEditingMode, it.savedFailed) }

    @Test
    fun loadsEditsAndSavesTheDocumentInfo() {
        val file = samplePdf()
        val document = openPdf(file)
        model.addDocument(context, document)
        // Keywords are shown joined with ", ", and the page count as text.
        assertEquals(listOf("Sample Document", "Test Author", "pdf, test", "2"),
            listOf(Type.TITLE, Type.AUTHOR, Type.KEYWORDS, Type.NUMBER_OF_PAGES).map { item(it).getLabelValue(context) })
        toggle()
        assertEquals(listOf(true, false), modes())
        item(Type.TITLE).setLabelValue("Edited")
        item(Type.KEYWORDS).setLabelValue("one, two")
        (item(Type.PAGE_BINDING) as PageBindingDocumentInfoItem).currentPageBinding = PageBinding.RIGHT_EDGE
        toggle()
        assertEquals(listOf(false, false), modes())
        // The listener reported the very same document object, exactly once.
        assertEquals(listOf<PdfDocument>(document), saved)

        val reopened = openPdf(file)
        // After reopening, "one, two" reads back as the keyword list [one, two].
        assertEquals(listOf("Edited", listOf("one", "two"), PageBinding.RIGHT_EDGE),
            listOf(reopened.pdfMetadata.title, reopened.pdfMetadata.keywords, reopened.pageBinding))
    }

    @Test
    fun theFirstListenerThatConsumesAModeChangeStopsIt() {
        val asked = mutableListOf<String>()
        fun listener(name: String, consumes: Boolean) = object : OnDocumentInfoViewModeChangeListener {
            // enter consumes only while it is the first recorded call. The first toggle is
            // therefore vetoed by "first", and the second passes through "first" and "second" into
            // editing. exit always consumes, so leaving is blocked.
            override fun onDocumentInfoViewEditingModeEnter(): Boolean { asked += "$name enter"; return consumes && asked.size == 1 }
            override fun onDocumentInfoViewEditingModeExit(): Boolean { asked += "$name exit"; return consumes }
        }
        val document = testDocument()
        model.addDocument(context, document)
        model.addOnDocumentInfoViewModeChangeListener(listener("first", true))
        model.addOnDocumentInfoViewModeChangeListener(listener("second", false))
        toggle()
        assertFalse(model.state.value.isInEditingMode)
        toggle()
        item(Type.TITLE).setLabelValue("Not saved")
        toggle()
        assertTrue(model.state.value.isInEditingMode)
        assertEquals(listOf("first enter", "first enter", "second enter", "first exit"), asked)
        // Because the exit was consumed, the title edit was never written: the title stays null
        // and there is nothing to save.
        assertNull(document.pdfMetadata.title)
        assertFalse(document.saveIfModified())
    }

    @Test
    fun aReadOnlyOrUnwritableDocumentLeavesEditingWithAFailure() {
        val directory = File(context.cacheDir, "gone").apply { mkdirs() }
        model.addDocument(context, openPdf(samplePdf().copyTo(File(directory, "sample.pdf"))))
        // The copy's directory is removed after opening, so the save on leaving editing fails.
        // Editing still ends, and savedFailed is set.
        directory.deleteRecursively()
        toggle()
        toggle()
        assertEquals(listOf(false, true), modes())

        // A read-only document also fails on leaving editing, and the save listener is not called
        // in either case.
        model.addDocument(context, openReadOnlyPdf(samplePdf()))
        toggle()
        toggle()
        assertEquals(listOf(false, true), modes())
        assertTrue(saved.isEmpty())
    }

    @Test
    fun emptyItemsAndGroupsAreHiddenOutsideEditing() {
        val state = DocumentInfoState(list = provideItems(context, testDocument()))
        // Destructuring takes the first and third groups; the second is not used.
        val (content, _, size) = state.list
        // The second argument is the editing mode. The test document's content group is hidden
        // outside editing but shown while editing, and the size group always shows.
        assertEquals(listOf(true, false, false), listOf(content.shouldHideGroup(context, false), content.shouldHideGroup(context, true), size.shouldHideGroup(context, false)))
        val pageBinding = content.items.single { it.type == Type.PAGE_BINDING } as PageBindingDocumentInfoItem
        // An unset page binding hides its item until editing starts. Once it is set to LEFT_EDGE,
        // the content group shows outside editing too.
        assertEquals(listOf(true, false), listOf(pageBinding.shouldHideItem(state), pageBinding.shouldHideItem(state.copy(isInEditingMode = true))))
        pageBinding.currentPageBinding = PageBinding.LEFT_EDGE
        assertFalse(content.shouldHideGroup(context, false))
    }
}
