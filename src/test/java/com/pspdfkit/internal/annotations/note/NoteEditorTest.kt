/*
 * Drives the viewer under Robolectric to open a note's editor and follow it through its lifecycle.
 * It finds the first note annotation on page 0 and taps its centre. It waits until the note editor
 * dialog fragment is showing, then checks the title and the disabled contents field. It recreates
 * the activity to see the fragment restored by its tag and closes it with Back. Last, it reopens
 * the editor and deletes the note through the editing handler, which must take the fragment with
 * it.
 */
package com.pspdfkit.internal.annotations.note

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A tap on the sample's note in the viewer opens the note editor, read-only under the stand-in licence. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoteEditorTest {

    @Test
    fun aTapOnTheNoteShowsItReadOnlyAndTheEditorClosesOnBackOrWhenTheNoteIsRemoved() {
        val controller = showRendered()
        var activity = controller.get()
        val note = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0).first { it.type == AnnotationType.NOTE }
        // Reads the activity variable each time it runs, so after recreation it taps the new
        // document view. The note's box is in page coordinates, hence viewPoint before the tap. It
        // returns the fragment only once that fragment has a showing dialog, so the final non-null
        // cast holds.
        val shownEditor = {
            activity.documentView.viewPoint(0, note.boundingBox.centerX(), note.boundingBox.centerY()).let { activity.documentView.tap(it.x, it.y) }
            idleMainUntil { (activity.supportFragmentManager.findFragmentByTag(NoteEditorFragment.FRAGMENT_TAG) as NoteEditorFragment?)?.dialog?.isShowing == true }
            activity.supportFragmentManager.findFragmentByTag(NoteEditorFragment.FRAGMENT_TAG) as NoteEditorFragment
        }

        val editor = shownEditor()
        val view = editor.requireView()
        assertEquals("Note", view.findViewById<TextView>(R.id.pspdf__note_editor_title)!!.text.toString())
        val contents = view.findViewById<EditText>(R.id.pspdf__note_editor_card_contents)!!
        assertEquals(note.contents, contents.text.toString())
        assertFalse(contents.isEnabled)
        // Looking at the note is no edit: nothing of it waits to be written (which the licence would refuse).
        assertFalse(note.internal.properties.isDirty)
        // Recreated with the activity, the editor shows the note again.
        controller.recreate()
        // recreate replaces the activity, so the old reference and its fragment manager must not
        // be queried again.
        activity = controller.get()
        idleMainUntil { activity.pdfFragment.document != null }
        val restored = activity.supportFragmentManager.findFragmentByTag(NoteEditorFragment.FRAGMENT_TAG) as NoteEditorFragment
        // Polling the contents instead of asserting once gives the restored editor time to fill
        // its field.
        idleMainUntil { restored.view?.findViewById<EditText>(R.id.pspdf__note_editor_card_contents)?.text?.toString() == note.contents }
        // Back reaches the dialog as a key-down event; the test then waits for the fragment to
        // leave the manager, not merely for the dialog to hide.
        restored.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idleMainUntil { activity.supportFragmentManager.findFragmentByTag(NoteEditorFragment.FRAGMENT_TAG) == null }

        // Removed while shown (here by the editing handler's delete), the note takes its editor with it.
        shownEditor()
        // The note is fetched again from the recreated activity's document rather than reusing
        // note.
        val shownNote = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0).first { it.type == AnnotationType.NOTE }
        activity.documentView.annotationEditingHandler.deleteAnnotations(listOf(shownNote))
        idleMainUntil { activity.supportFragmentManager.findFragmentByTag(NoteEditorFragment.FRAGMENT_TAG) == null }
        // A detached note shows that the deletion removed it from the document, not only its
        // editor.
        assertFalse(shownNote.isAttached)
    }
}
