/*
 * Exercises the annotation list panel against real documents. Each test builds the view inside a
 * plain activity, hands it a document and waits for the adapter's fetch. It then lays out the
 * recycler so rows can be inspected through their view holders. Rows are read back as titles, with
 * page headers and a footer. Taps, long presses, type filters and edit attempts are checked
 * against the tap recorder, the hide counter, the clipboard and the adapter's count.
 */
package com.pspdfkit.internal.views.outline

import android.content.ClipboardManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.testDocument
import com.pspdfkit.internal.views.outline.annotations.AnnotationRecyclerAdapter
import com.pspdfkit.internal.views.outline.annotations.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.EnumSet

/** Hosts a panel of the outline view. */
class PanelActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // An AppCompat theme is set before super.onCreate, which AppCompatActivity requires of its
        // theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

@RunWith(RobolectricTestRunner::class)
class AnnotationListViewTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, list and
     * recorders.
     */
    private val activity = Robolectric.buildActivity(PanelActivity::class.java).setup().get()
    private val tapped = mutableListOf<Annotation>()
    private var hidden = 0
    /**
     * Taps are recorded into tapped, and the hide listener counts how often the list asks to be
     * hidden.
     */
    private val list = AnnotationListView(activity, { _, annotation -> tapped += annotation }, null).apply {
        activity.setContentView(this)
        applyTheme(OutlineViewThemeConfiguration(activity))
        onHideListener = OutlinePagerBaseView.OnHideListener { hidden++ }
    }
    private val configuration = PdfConfiguration.Builder().build()
    /**
     * The recycler and its adapter come from the inflated list, and the cast fails at once if the
     * adapter is of another kind.
     */
    private val recycler = list.findViewById<RecyclerView>(R.id.pspdf__annotation_list_view)!!
    private val adapter = recycler.adapter as AnnotationRecyclerAdapter

    private fun load(document: InternalPdfDocument, refresh: Boolean = false) {
        list.setDocument(document, configuration)
        // Another document is listed on the next refresh.
        if (refresh) list.refresh()
        // Waits for the adapter's annotation fetch to finish, then drains the main looper so that
        // the posted list update is applied.
        idleMainUntil { !adapter.isFetchingAnnotationsInProgress }
        shadowOf(Looper.getMainLooper()).idle()
        // A fixed 480 by 4000 px layout is tall enough for every row to get a bound view holder,
        // since findViewHolderForAdapterPosition returns null for rows that are not laid out.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 4000)
    }

    /**
     * Footer rows map to "footer". Every other row, page headers included, maps to its title.
     */
    private fun rows() = adapter.displayedItems.map { if (it is ListItem.FooterListItem) "footer" else it.getTitle(activity) }

    @Test
    fun annotationsAreListedByPageAndATapReportsTheAnnotation() {
        // Shown before a document is set: the list loads once the document arrives.
        list.onShow()
        load(openPdf(samplePdf()))
        // Topmost first; links aren't listed.
        assertEquals(listOf("Page 1", "Ink, 1 line", "Square", "A note on page one", "important", "Page 2", "Second page note", "footer"), rows())
        // Only annotation rows carry an annotation, so headers and the footer drop out. That
        // leaves four annotations on the first page and one on the second, with page indexes
        // counting from zero.
        assertEquals(listOf(0, 0, 0, 0, 1), adapter.displayedItems.mapNotNull { it.annotation?.pageIndex })
        assertEquals("5 annotations", (recycler.findViewHolderForAdapterPosition(7) as AnnotationRecyclerAdapter.ViewHolder.FooterViewHolder).annotationListFooterView.text)

        // Position 6 is "Second page note": positions 0 to 4 are the first page's header and rows,
        // and 5 is the second page's header.
        recycler.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        assertEquals(listOf(1), tapped.map { it.pageIndex })
        assertEquals(AnnotationType.NOTE, tapped.single().type)
        // A tap also asks the panel to hide, exactly once.
        assertEquals(1, hidden)
        // A long press copies the row's title.
        recycler.findViewHolderForAdapterPosition(3)!!.itemView.performLongClick()
        assertEquals("A note on page one", activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun theListedTypesChooseTheRowsFormFieldsGoByNameAndAnEmptyListSaysSo() {
        list.onShow()
        // Set before loading, so only note rows appear, each under its page's header.
        list.setListedAnnotationTypes(EnumSet.of(AnnotationType.NOTE))
        load(openPdf(samplePdf()))
        assertEquals(listOf("Page 1", "A note on page one", "Page 2", "Second page note", "footer"), rows())

        // A form field's widget is listed by the field's name.
        val file = File.createTempFile("form", ".pdf").apply { deleteOnExit() }
        PDDocument().use { pdf ->
            val page = PDPage().also { pdf.addPage(it) }
            val form = PDAcroForm(pdf).also { pdf.documentCatalog.acroForm = it }
            // A one-page form with a single text field whose widget sits on that page, the only
            // annotation in the file.
            form.fields.add(PDTextField(form).apply {
                partialName = "Name"
                page.annotations.add(widgets.single().apply { rectangle = PDRectangle(50f, 50f, 100f, 20f); this.page = page })
            })
            pdf.save(file)
        }
        list.setListedAnnotationTypes(EnumSet.of(AnnotationType.WIDGET))
        load(openPdf(file), refresh = true)
        // The widget row is titled with the field's partial name and is a form item rather than a
        // plain annotation item.
        assertEquals(listOf("Page 1", "Name", "footer"), rows())
        assertTrue(adapter.displayedItems[1] is ListItem.FormListItem)

        load(testDocument(), refresh = true)
        // A document with nothing to list gives no rows at all, not even headers or a footer. It
        // shows the empty text and disables the edit button.
        assertEquals(emptyList<String>(), rows())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.pspdf__annotation_list_empty_text)!!.visibility)
        assertFalse(list.findViewById<View>(R.id.pspdf__annotation_list_edit)!!.isEnabled)
    }

    @Test
    fun editingIsRefusedWithoutTheLicence() {
        list.onShow()
        load(openPdf(samplePdf()))
        // The bar with the edit and clear buttons stays hidden.
        assertEquals(View.GONE, list.findViewById<View>(R.id.pspdf__annotation_list_toolbar)!!.visibility)
        // Even in edit mode no row offers deleting or dragging, and the rows can't be removed or moved.
        list.findViewById<View>(R.id.pspdf__annotation_list_edit)!!.performClick()
        // Applies the effects of the edit click, then lays out again so the rows are rebound in
        // edit mode.
        shadowOf(Looper.getMainLooper()).idle()
        recycler.layout(0, 0, 480, 4000)
        val holder = recycler.findViewHolderForAdapterPosition(1) as AnnotationRecyclerAdapter.ViewHolder.AnnotationViewHolder
        assertEquals(listOf(View.GONE, View.GONE), listOf(holder.annotationDelete.visibility, holder.dragHandle.visibility))
        assertFalse(adapter.canBeDragged(1))
        val items = adapter.displayedItems.filter { it.annotation != null }
        assertTrue(items.none { it.canBeEdited(configuration) })
        // Delete and move requests sent straight to the adapter are refused as well: the count
        // stays at five and a move throws.
        adapter.listener.onItemDeleteClicked(items.first())
        assertEquals(5, adapter.annotationCount)
        assertThrows(IllegalStateException::class.java) { adapter.onItemMoved(1, 2) }
    }
}
