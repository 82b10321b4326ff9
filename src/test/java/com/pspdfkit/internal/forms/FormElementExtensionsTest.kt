/*
 * Builds a small PDF form with PDFBox, opens it as an internal document, and checks the
 * form-element extensions against it. The extensions covered are keystroke scripts that set a text
 * field's input format and accept or reject edits, the text length limit, check box and radio
 * selection, choice selection by index or label, form reset, and elements that have left their
 * page. The `element` helper finds an element by field name among the page-0 widgets. `type`
 * simulates typing at the end of the current text, and `formDocument` writes and opens the form.
 */
package com.pspdfkit.internal.forms

import android.net.Uri
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.datastructures.Range
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.ListBoxFormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.model.InternalPdfDocument
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FormElementExtensionsTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own freshly
     * written document. Changes such as turning JavaScript off in one test never reach another.
     */
    private val document = formDocument()

    /**
     * Takes the elements of all page-0 widgets in annotation order, keeps those of the named
     * field, and picks the index-th. A radio group has one element per widget, so ("size", 1) is
     * its second button. A missing name or index throws IndexOutOfBoundsException, and the reified
     * cast fails at once if the element is not a T.
     */
    private inline fun <reified T : FormElement> element(name: String, index: Int = 0): T =
        document.annotationProvider.getAnnotations(0).filterIsInstance<WidgetAnnotation>()
            .mapNotNull { it.formElement }.filter { it.name == name }[index] as T

    /**
     * The range starts at contents.length and has length 0, so nothing is replaced and the change
     * is appended. For example, type("12", ".5") inserts at position 2 and gives "12.5".
     */
    private fun TextFormElement.type(contents: String, change: String, willCommit: Boolean = false) =
        executeKeystrokeEvent(contents, change, Range(contents.length, 0), willCommit)

    @Test
    fun textFieldsTellTheirFormatFromTheirKeystrokeScript() {
        // The format comes from the field's keystroke script. AFNumber_Keystroke gives NUMBER, and
        // AFDate_KeystrokeEx gives DATE with its quoted argument as the format string. A field
        // with no script is NORMAL and has no format string.
        assertEquals(TextInputFormat.NUMBER, element<TextFormElement>("amount").getInputFormat())
        assertEquals(TextInputFormat.DATE, element<TextFormElement>("date").getInputFormat())
        assertEquals("mm/dd/yyyy", element<TextFormElement>("date").getFormatString())
        assertEquals(TextInputFormat.NORMAL, element<TextFormElement>("name").getInputFormat())
        assertNull(element<TextFormElement>("name").getFormatString())
    }

    @Test
    fun keystrokeScriptsAcceptOrRejectTheChangedText() {
        val amount = element<TextFormElement>("amount")
        // An accepted keystroke returns the whole new text and no error. A rejected one returns
        // null for both.
        assertEquals(KeystrokeEventResult("12.5", null), amount.type("12", ".5"))
        assertEquals(KeystrokeEventResult(null, null), amount.type("12", "x"))
        // A sign alone may be typed, but not committed.
        assertEquals(KeystrokeEventResult("-", null), amount.type("", "-"))
        assertEquals(KeystrokeEventResult(null, null), amount.type("", "-", willCommit = true))
        // The change replaces the selected range.
        assertEquals(KeystrokeEventResult("1.75", null), amount.executeKeystrokeEvent("1.25", "7", Range(2, 1), false))

        val date = element<TextFormElement>("date")
        // While typing, willCommit is false, so a partial date such as "02/3" passes. Only a
        // commit checks the full text against mm/dd/yyyy: "12/24/2024" is kept, and "02/30/2024"
        // is refused.
        assertEquals(KeystrokeEventResult("02/3", null), date.type("02/", "3"))
        assertEquals(KeystrokeEventResult("12/24/2024", null), date.type("12/24/202", "4", willCommit = true))
        assertEquals(KeystrokeEventResult(null, null), date.type("02/30/202", "4", willCommit = true))
        // An empty change can still be refused on commit, because the zip field's script rejects
        // the four-digit text as a whole.
        assertEquals(KeystrokeEventResult(null, null), element<TextFormElement>("zip").type("1234", "", willCommit = true))
    }

    @Test
    fun aScriptThatCantRunReportsItsErrorAndScriptsDontRunWithJavaScriptOff() {
        val broken = element<TextFormElement>("broken")
        // AFNumber_Keystroke is called with no arguments, so the script can't run. The result
        // carries no text, and its error message names the failing function.
        val (value, error) = broken.type("1", "2")
        assertNull(value)
        assertTrue(error!!, error.contains("AFNumber_Keystroke"))

        // With JavaScript turned off on the document's provider, scripts are skipped and the
        // change is applied as given. Range(1, 2) in "abcd" replaces "bc" with "X", giving "aXd",
        // and the number field now lets "12x" through.
        document.javaScriptProvider.isJavaScriptEnabled = false
        assertEquals(KeystrokeEventResult("aXd", null), broken.executeKeystrokeEvent("abcd", "X", Range(1, 2), false))
        assertEquals(KeystrokeEventResult("12x", null), element<TextFormElement>("amount").type("12", "x"))
    }

    @Test
    fun textIsSetOnTheDocumentWithinTheFieldsMaximumLength() {
        val name = element<TextFormElement>("name")
        // The field was created with maxLen 5. "Ann" (3 characters) is set and reports true;
        // "Annabel" (7) reports false and leaves the earlier text in place.
        assertTrue(name.setTextAsync("Ann").blockingGet())
        assertFalse(name.setTextAsync("Annabel").blockingGet())
        assertEquals("Ann", name.text)
    }

    @Test
    fun checkBoxesToggleAndRadioButtonsSelectOneOfTheirField() {
        val agree = element<CheckBoxFormElement>("agree")
        // Each toggle reports true when it changed the state, so two toggles return the check box
        // to unselected.
        assertTrue(agree.toggleSelectionAsync().blockingGet())
        assertTrue(agree.isSelected)
        assertTrue(agree.toggleSelectionAsync().blockingGet())
        assertFalse(agree.isSelected)

        val small = element<RadioButtonFormElement>("size")
        val large = element<RadioButtonFormElement>("size", 1)
        // Selecting one button of a radio field deselects the other. Selecting the button that is
        // already on changes nothing and reports false.
        assertTrue(small.selectAsync().blockingGet())
        assertTrue(large.selectAsync().blockingGet())
        assertFalse(large.selectAsync().blockingGet())
        assertFalse(small.isSelected)
        assertTrue(large.isSelected)
    }

    @Test
    fun choicesAreSelectedByIndexAndTheirContentsByLabel() {
        val colors = element<ListBoxFormElement>("colors")
        // The list box is multi-select, so it can hold two indexes. getContents joins the selected
        // labels with commas in index order.
        colors.setSelectedIndexesAsync(listOf(0, 2)).blockingAwait()
        assertEquals(listOf(0, 2), colors.selectedIndexes)
        assertEquals("Red,Blue", colors.getContents())

        val fruit = element<ComboBoxFormElement>("fruit")
        // Matching is by label, not by export value: "Banana" is the label of index 1, whose
        // export value is "b".
        fruit.setContents("Banana")
        assertEquals(listOf(1), fruit.selectedIndexes)
        assertEquals("Banana", fruit.getContents())
        // A value that is not all options becomes the combo box's own text.
        fruit.setContents("Apple,Cherry")
        // "Cherry" is not an option, so the combo box keeps the whole value as its custom text; it
        // can because it was made editable.
        assertEquals("Apple,Cherry", fruit.customText)
        // The custom value replaces the custom text, and getContents then reports it instead of
        // any option label.
        assertTrue(fruit.setCustomValueAsync("Pear").blockingGet())
        assertEquals("Pear", fruit.getContents())
        // A list box has no custom text. A value naming an unknown label ("Cherry") leaves the
        // earlier selection [0, 2] as it was, even though "Green" is an option.
        colors.setContents("Green,Cherry")
        assertEquals(listOf(0, 2), colors.selectedIndexes)
    }

    @Test
    fun resetSetsBackAllButTheExcludedFields() {
        val name = element<TextFormElement>("name")
        val agree = element<CheckBoxFormElement>("agree")
        name.setTextAsync("Ann").blockingGet()
        agree.toggleSelectionAsync().blockingGet()
        // With true, the listed fields are the ones left out of the reset. The name keeps "Ann"
        // while the check box returns to unselected.
        document.formProvider.resetFormFields(listOf(name.formField), true)
        assertEquals("Ann", name.text)
        assertFalse(agree.isSelected)
    }

    @Test
    fun anElementOffItsPageCantBeChanged() {
        val name = element<TextFormElement>("name")
        // Removing the widget from its page detaches the element. Setting text then fails with
        // IllegalStateException, and the annotation no longer yields a form element.
        document.annotationProvider.removeAnnotationFromPage(name.annotation)
        name.setTextAsync("Ann").test().await().assertError(IllegalStateException::class.java)
        assertNull(name.annotation.formElement)
    }

    /** A PDF with a form: text fields with keystroke scripts, a check box, a radio group, a combo box and a list box. */
    private fun formDocument(): InternalPdfDocument {
        // PdfDocumentLoader opens from a Uri, so the form is saved to a temp file, which the JVM
        // deletes when it exits.
        val file = File.createTempFile("form", ".pdf").apply { deleteOnExit() }
        PDDocument().use { pdf ->
            val page = PDPage().also { pdf.addPage(it) }
            val form = PDAcroForm(pdf).also { pdf.documentCatalog.acroForm = it }
            // Helvetica is registered under the resource name "Helv" so that the default
            // appearance "/Helv 10 Tf 0 g" can resolve its font.
            form.defaultResources = PDResources().apply { put(COSName.getPDFName("Helv"), PDType1Font(Standard14Fonts.FontName.HELVETICA)) }
            form.defaultAppearance = "/Helv 10 Tf 0 g"
            // PDRectangle takes the lower-left corner, so each widget sits 30 points below the
            // previous one: 700, 670, 640 and so on. With a height of 20 this leaves 10 points
            // between widgets.
            var y = 700f
            // Names the field, attaches the script as the field's K (keystroke) action, and
            // creates one widget per on-state, or a single widget when none is given. Each widget
            // goes on the page, the field goes into the form, and the field is returned for
            // further setup.
            fun <F : PDTerminalField> F.add(name: String, vararg onStates: String, script: String? = null): F = apply {
                partialName = name
                if (script != null) actions = PDFormFieldAdditionalActions().apply { k = PDActionJavaScript(script) }
                // listOf(null) gives text and choice fields one widget without an appearance. Each
                // on-state, such as "S" and "L" of the radio group, becomes its own widget.
                widgets = (if (onStates.isEmpty()) listOf(null) else onStates.toList()).map { onState ->
                    PDAnnotationWidget().apply {
                        // `also` lowers y only after the rectangle has taken the current value, so
                        // this widget uses y and the next one starts 30 lower.
                        rectangle = PDRectangle(50f, y, 100f, 20f).also { y -= 30f }
                        this.page = page
                        if (onState != null) {
                            // Check boxes and radio buttons get a normal appearance holding both
                            // their on-state name and Off. These are the states that selection
                            // switches between.
                            appearance = PDAppearanceDictionary().apply {
                                normalAppearance = PDAppearanceEntry(COSDictionary().apply {
                                    setItem(onState, PDAppearanceStream(pdf))
                                    setItem(COSName.Off, PDAppearanceStream(pdf))
                                })
                            }
                        }
                        // The widget must be in the page's annotation list, or the annotation
                        // provider used by element() would not find it.
                        page.annotations.add(this)
                    }
                }
                form.fields.add(this)
            }
            PDTextField(form).add("amount", script = "AFNumber_Keystroke(2, 0, 0, 0, \"\", true);")
            PDTextField(form).add("date", script = "AFDate_KeystrokeEx(\"mm/dd/yyyy\");")
            PDTextField(form).add("zip", script = "AFSpecial_Keystroke(0);")
            PDTextField(form).add("broken", script = "AFNumber_Keystroke();")
            // add returns the field itself, so maxLen 5 is set on "name".
            PDTextField(form).add("name").maxLen = 5
            PDCheckBox(form).add("agree", "Yes")
            PDRadioButton(form).add("size", "S", "L")
            // Export values are "a" and "b", and the labels are "Apple" and "Banana". isEdit makes
            // the combo box accept custom text.
            PDComboBox(form).add("fruit").apply { isEdit = true; setOptions(listOf("a", "b"), listOf("Apple", "Banana")) }
            PDListBox(form).add("colors").apply { isMultiSelect = true; setOptions(listOf("Red", "Green", "Blue")) }
            pdf.save(file)
        }
        // The cast gives access to the internal providers (annotation, form, JavaScript) that the
        // tests call.
        return PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file)) as InternalPdfDocument
    }
}
