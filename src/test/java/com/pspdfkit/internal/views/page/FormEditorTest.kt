/*
 * Builds a one-page PDF with three text fields and drives the page's form editor. Selecting a
 * field puts an EditText over its widget, and edits there go straight into the form element; a tap
 * outside every widget ends the editing. The remaining tests cover a tap that selects nothing, a
 * read-only field, a maximum length, and a keystroke script that filters what may be typed and
 * what stays once the selection is cleared.
 */
package com.pspdfkit.internal.views.page

import android.widget.EditText
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Filling in a text field on the page through the page's form editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormEditorTest {

    /**
     * Text fields "name" (at 100..300 x 500..530, at most 8 characters), a read-only "id" (at 600) and "amount" (at 400),
     * a number by its keystroke script.
     */
    private fun formPdf() = annotatedPdf { pdf ->
        val form = PDAcroForm(pdf).also { pdf.documentCatalog.acroForm = it }
        // The default appearance names /Helv, so that font must be in the form's default resources
        // under that name.
        form.defaultResources = PDResources().apply { put(COSName.getPDFName("Helv"), PDType1Font(Standard14Fonts.FontName.HELVETICA)) }
        form.defaultAppearance = "/Helv 10 Tf 0 g"
        // The block gives back each field's single widget dictionary, one per field.
        listOf("name" to 500f, "id" to 600f, "amount" to 400f).map { (name, y) ->
            PDTextField(form).apply {
                partialName = name
                maxLen = 8
                // PDRectangle takes x, y, width and height, so the name widget spans 100 to 300
                // across and 500 to 530 up.
                widgets.single().rectangle = PDRectangle(100f, y, 200f, 30f)
                widgets.single().page = pdf.getPage(0)
                form.fields.add(this)
                // All three fields start as "Alice", five characters, within the limit of eight.
                value = "Alice"
                isReadOnly = name == "id"
                // K is the keystroke action, run on every change, and only amount has one.
                if (name == "amount") actions = PDFormFieldAdditionalActions().apply { k = PDActionJavaScript("AFNumber_Keystroke(2, 0, 0, 0, \"\", true);") }
            }.widgets.single().cosObject
        }
    }

    /**
     * The direct EditText children of the page layout, which is where the editor places its text
     * field.
     */
    private fun PageLayout.editTexts() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<EditText>()

    @Test
    fun aSelectedTextFieldIsTypedIntoOverItsWidgetUntilATapBeside() {
        val activity = showRendered(uri = formPdf()).get()
        val documentView = activity.documentView
        val pageLayout = documentView.getChildWithPageIndex(0)!!
        val name = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0)
            .map { (it as WidgetAnnotation).formElement as TextFormElement }.single { it.name == "name" }
        // Past the licence gate, as a tap on the widget goes when forms may be edited.
        assertTrue(pageLayout.formEditor.setSelectedFormElement(name))
        assertSame(name.annotation, activity.pdfFragment.internal.viewCoordinator.selectedFormElement!!.annotation)
        // Draws until exactly one EditText exists and has been laid out with a width.
        documentView.drawUntil { pageLayout.editTexts().singleOrNull()?.width?.let { it > 0 } == true }
        val editText = pageLayout.editTexts().single()
        // PDF y grows upward, so 530 is the widget's top and this point is its top-left corner in
        // document view coordinates.
        val widget = documentView.viewPoint(0, 100f, 530f)
        // EditText.left is relative to the page layout, so the page's left offset is subtracted,
        // and 2 px of rounding are allowed.
        assertEquals(widget.x - pageLayout.left, editText.left.toFloat(), 2f)
        assertEquals("Alice", editText.text.toString())
        editText.setText("Bob")
        assertEquals("Bob", name.text)

        // At x 400 the point lies right of every widget, since all of them end at 300.
        val beside = documentView.viewPoint(0, 400f, 300f)
        documentView.tap(beside.x, beside.y)
        assertNull(pageLayout.formEditor.selectedFormElement)
        assertTrue(pageLayout.editTexts().isEmpty())
    }

    @Test
    fun tapsSelectNothingWithoutTheFormsLicenceAndReadOnlyOrTooLongTextIsRefused() {
        val activity = showRendered(uri = formPdf()).get()
        val documentView = activity.documentView
        val pageLayout = documentView.getChildWithPageIndex(0)!!
        // The point 200, 515 is the middle of the name widget.
        val widget = documentView.viewPoint(0, 200f, 515f)
        documentView.tap(widget.x, widget.y)
        assertNull(pageLayout.formEditor.selectedFormElement)

        val elements = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0).map { (it as WidgetAnnotation).formElement as TextFormElement }
        // A read-only field can't be selected, and the call reports this by returning false.
        assertFalse(pageLayout.formEditor.setSelectedFormElement(elements.single { it.name == "id" }))
        assertTrue(pageLayout.formEditor.setSelectedFormElement(elements.single { it.name == "name" }))
        val editText = pageLayout.editTexts().single()
        // Eleven characters exceed the limit of eight, so the whole change is refused and both the
        // view and the element keep "Alice".
        editText.setText("Bartholomew")
        assertEquals("Alice", editText.text.toString())
        assertEquals("Alice", elements.single { it.name == "name" }.text)
    }

    @Test
    fun aNumberFieldsKeystrokeScriptKeepsOutLettersAsTypedAndASignAloneAsCommitted() {
        val activity = showRendered(uri = formPdf()).get()
        val pageLayout = activity.documentView.getChildWithPageIndex(0)!!
        val amount = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0)
            .map { (it as WidgetAnnotation).formElement as TextFormElement }.single { it.name == "amount" }
        assertTrue(pageLayout.formEditor.setSelectedFormElement(amount))
        val editText = pageLayout.editTexts().single()
        editText.setText("12")
        // Appending makes "12abc", which the script rejects, leaving the text as it was.
        editText.text!!.append("abc")
        assertEquals("12", editText.text.toString())
        // "12.5" passes and reaches the element as typed, before any commit.
        editText.text!!.append(".5")
        assertEquals("12.5", amount.text)
        pageLayout.formEditor.clearSelection()
        assertEquals("12.5", amount.text)
        // A sign alone may be typed, but the text goes back as the editing ends.
        assertTrue(pageLayout.formEditor.setSelectedFormElement(amount))
        pageLayout.editTexts().single().setText("-")
        assertEquals("-", amount.text)
        pageLayout.formEditor.clearSelection()
        // The commit rejects the lone sign, and the last accepted value, "12.5", comes back.
        assertEquals("12.5", amount.text)
    }
}
