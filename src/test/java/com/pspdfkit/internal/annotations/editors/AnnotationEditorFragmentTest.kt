/*
 * Subclasses AnnotationEditorFragment as ContentsEditor, which records every annotation it is
 * bound to and shows the bound contents in an EditText. The test attaches the editor to the PDF
 * fragment before binding and shows it as a dialog. It then recreates the activity, and restore
 * against the new fragment binds a fresh annotation object with the same object number and
 * contents. Finally the back key dismisses the dialog, and the dismiss listener reports no
 * deletion.
 */
package com.pspdfkit.internal.annotations.editors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.ui.showPdf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** An editor of an annotation's contents, as the program's editors build on the base: it shows what it is bound to. */
class ContentsEditor : AnnotationEditorFragment() {
    /**
     * This list records every onAnnotationBound call, so the test can count bindings.
     */
    val bound = mutableListOf<Annotation>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = EditText(requireContext())

    /**
     * An annotation bound before the view exists leaves the text unset, because view is null at
     * that point.
     */
    override fun onAnnotationBound(annotation: Annotation) {
        super.onAnnotationBound(annotation)
        bound += annotation
        (view as EditText?)?.setText(annotation.contents)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnnotationEditorFragmentTest {

    @Test
    fun theEditorDialogIsBoundToAnAnnotationOfTheFragmentAndSurvivesRecreation() {
        val controller = showPdf()
        idleMainUntil { controller.get().pdfFragment.document != null }
        val fragment = controller.get().pdfFragment
        val note = fragment.document!!.annotationProvider.getAnnotations(0).first { it.type == AnnotationType.NOTE }
        val editor = ContentsEditor()
        // The editor is attached to the fragment before an annotation is bound to it.
        editor.setFragment(fragment, null)
        editor.bindAnnotation(note)
        // Binding the same annotation again changes nothing.
        editor.bindAnnotation(note)
        editor.show(controller.get().supportFragmentManager, "editor")
        idleMainUntil { editor.dialog?.isShowing == true }
        // Only one binding was recorded, although bindAnnotation was called twice.
        assertEquals(listOf(note), editor.bound)

        controller.recreate()
        val activity = controller.get()
        idleMainUntil { activity.pdfFragment.document != null }
        val restored = activity.supportFragmentManager.findFragmentByTag("editor") as ContentsEditor
        assertNotSame(editor, restored)
        // The editor is restored against the recreated activity's fragment, which rebinds it once
        // the document has loaded.
        restored.restore(activity.pdfFragment, null)
        idleMainUntil { restored.bound.isNotEmpty() }
        val rebound = restored.bound.single()
        assertEquals(listOf(note.objectNumber, note.contents), listOf(rebound.objectNumber, rebound.contents))
        assertNotSame(note, rebound)
        assertEquals(note.contents, (restored.view as EditText).text.toString())

        var deleted: Boolean? = null
        restored.setOnDismissListener { _, delete -> deleted = delete }
        // Pressing back on the dialog dismisses it, and the listener receives false for delete.
        restored.dialog!!.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        idleMainUntil { deleted != null }
        assertEquals(false, deleted)
        idleMainUntil { activity.supportFragmentManager.findFragmentByTag("editor") == null }
    }
}
