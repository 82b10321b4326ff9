/*
 * Tests the document-info Compose screen under Robolectric by reading and driving its semantics
 * tree. One view model is fed a document and a theme, and its state flow is collected into the
 * composable. Edit-button taps go back to the same model. The first test edits the title and page
 * binding through semantics actions, then reopens the file to check what was saved. The second
 * opens a read-only document, expects no edit button, and expects a toast when leaving edit mode
 * tries to save.
 */
package com.pspdfkit.internal.ui.documentinfo

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoViewModel
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.openReadOnlyPdf
import com.pspdfkit.internal.ui.click
import com.pspdfkit.internal.ui.clickables
import com.pspdfkit.internal.ui.compose
import com.pspdfkit.internal.ui.idle
import com.pspdfkit.internal.ui.nodes
import com.pspdfkit.internal.ui.startActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocumentInfoComposableTest {
    private val activity = startActivity()
    private val model = DocumentInfoViewModel()

    /**
     * The composable is set first and collects the model's state, so the document and theme given
     * afterwards reach it as state updates. idle() lets them recompose before any node is queried.
     */
    private fun show(document: InternalPdfDocument) = activity.compose {
        val state by model.state.collectAsState()
        DocumentInfoComposable(state = state, onClick = { model.onToggleEditModeFabPressed(activity) })
    }.also {
        model.addDocument(activity, document)
        model.applyTheme(OutlineViewThemeConfiguration(activity))
        idle()
    }

    /** The edit/done button, the only node with a button role. */
    private fun androidx.compose.ui.platform.ComposeView.fabs() = clickables().filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }

    /**
     * A node counts as a field only if it carries editable text, so labels and buttons never show
     * up in fields() or values().
     */
    private fun androidx.compose.ui.platform.ComposeView.fields() = nodes().filter { it.config.getOrNull(SemanticsProperties.EditableText) != null }

    private fun androidx.compose.ui.platform.ComposeView.values() = fields().map { it.config[SemanticsProperties.EditableText].text }

    @Test
    fun showsTheDocumentsValuesAndSavesTheEditedOnes() {
        val file = samplePdf()
        val view = show(openPdf(file))
        assertTrue(view.values().containsAll(listOf("Sample Document", "Test Author", "2")))
        view.fabs().single().click()
        val title = view.fields().first { it.config[SemanticsProperties.EditableText].text == "Sample Document" }
        // The title is changed through its SetText semantics action, the same path a text input
        // takes, rather than by typing keys.
        title.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Edited"))
        // The binding option is found by a child's text equal to the localized right-edge label,
        // so the lookup does not depend on the test locale.
        view.clickables().first { it.children.any { child -> child.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == activity.getString(R.string.pspdf__page_binding_right) } }.click()
        view.fabs().single().click()
        assertFalse(model.state.value.isInEditingMode)
        val reopened = openPdf(file)
        assertEquals(listOf("Edited", PageBinding.RIGHT_EDGE), listOf(reopened.pdfMetadata.title, reopened.pageBinding))
    }

    @Test
    fun readOnlyDocumentHasNoEditButtonAndAFailedSaveIsToldByAToast() {
        val view = show(openReadOnlyPdf(samplePdf()))
        assertEquals(0, view.fabs().size)
        // With no button to tap, the handler is called directly: once into editing mode, once out
        // of it. Leaving editing mode tries to save, which fails for a read-only document, and
        // idle() lets the toast be posted before it is read.
        model.onToggleEditModeFabPressed(activity)
        model.onToggleEditModeFabPressed(activity)
        idle()
        assertEquals(activity.getString(R.string.pspdf__document_could_not_be_saved), ShadowToast.getTextOfLatestToast())
    }
}
