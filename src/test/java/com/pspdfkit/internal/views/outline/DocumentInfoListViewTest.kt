/*
 * Checks the document info panel, whose first child hosts its Compose content, by reading the
 * editable field texts and the floating button from the semantics tree. A listener records each
 * editing-mode callback, and its answer on exit decides whether editing may end. Setting no
 * document resets the panel.
 */
package com.pspdfkit.internal.views.outline

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.ui.click
import com.pspdfkit.internal.ui.clickables
import com.pspdfkit.internal.ui.idle
import com.pspdfkit.internal.ui.startActivity
import com.pspdfkit.internal.ui.nodes
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentInfoListViewTest {
    private val activity = startActivity()
    private val view = DocumentInfoListView(activity).apply {
        activity.setContentView(this)
        applyTheme(OutlineViewThemeConfiguration(activity))
    }
    private val compose get() = view.getChildAt(0) as ComposeView
    private val calls = mutableListOf<String>()
    /**
     * Returned from the exit callback; while true, the view stays in editing mode.
     */
    private var keepEditing = false

    /**
     * Only nodes with editable text count, so the values are the field contents rather than their
     * labels.
     */
    private fun values() = compose.nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }

    /**
     * The floating button is the one clickable node with the Button role, and single fails if
     * there are none or several.
     */
    private fun fab() = compose.clickables().single { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }

    @Test
    fun showsTheDocumentsInfoAndSwitchesToEditModeTellingEachListenerOnce() {
        view.addOnDocumentInfoViewModeChangeListener(object : OnDocumentInfoViewModeChangeListener {
            override fun onDocumentInfoViewEditingModeEnter() = false.also { calls += "enter" }
            override fun onDocumentInfoViewEditingModeExit() = keepEditing.also { calls += "exit" }
        })
        view.setDocument(openPdf(samplePdf()), null)
        idle()
        assertTrue(values().containsAll(listOf("Sample Document", "Test Author")))
        // Entering editing mode goes ahead, since the enter callback returned false.
        fab().click()
        assertTrue(view.viewModel.state.value.isInEditingMode)
        keepEditing = true
        // The exit callback now returns true, which keeps editing on, and the callback is still
        // called exactly once.
        fab().click()
        assertTrue(view.viewModel.state.value.isInEditingMode)
        assertEquals(listOf("enter", "exit"), calls)

        // Clearing the document drops editing mode and the fields' values.
        view.setDocument(null, null)
        idle()
        assertFalse(view.viewModel.state.value.isInEditingMode)
        assertFalse(values().contains("Sample Document"))
    }
}
