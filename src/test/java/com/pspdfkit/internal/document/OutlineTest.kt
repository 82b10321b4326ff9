/*
 * Checks how a PDF's outline becomes outline elements: titles, style flags, colours, expanded
 * state, actions, page labels and nested children. The first test reads the sample PDF. The second
 * builds an outline with PDFBox to cover edge cases and reads it back through openPdf.
 */
package com.pspdfkit.internal.document

import android.graphics.Color
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.testDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OutlineTest {
    @Test
    fun outlineIsConvertedFromThePdfWithPageLabels() {
        val outline = openPdf(samplePdf()).outline
        assertEquals(listOf("Chapter One", "Chapter Two"), outline.map { it.title })
        val (one, two) = outline
        // style carries the PDF outline flags, italic 1 and bold 2, so an entry with both reads as
        // 3 below.
        assertEquals(listOf(1, 2), listOf(one.style, two.style))
        assertEquals(listOf(GoToAction(0), GoToAction(1)), listOf(one.action, two.action))
        assertEquals(listOf("i", "ii"), listOf(one.pageLabel, two.pageLabel))
        assertEquals(listOf(false, Color.BLACK), listOf(one.isExpanded, one.color))
        assertEquals("Section 1.1", one.children.single().title)
        assertEquals("i", one.children.single().pageLabel)
        assertTrue(two.children.isEmpty())
    }

    @Test
    fun entriesWithoutTitleAreDroppedAndStylesCombine() {
        val file = File.createTempFile("outline", ".pdf").apply { deleteOnExit() }
        PDDocument().use { pdf ->
            repeat(2) { pdf.addPage(PDPage()) }
            val outline = PDDocumentOutline().also { pdf.documentCatalog.documentOutline = it }
            outline.addLast(PDOutlineItem().apply {
                title = "Both"; isBold = true; isItalic = true; setTextColor(java.awt.Color.RED)
                // This child has a destination but no title, so it is dropped; only Child and Site
                // remain.
                addLast(PDOutlineItem().apply { setDestination(pdf.getPage(1)) })
                addLast(PDOutlineItem().apply { title = "Child"; setDestination(pdf.getPage(1)) })
                addLast(PDOutlineItem().apply { title = "Site"; action = PDActionURI().apply { uri = "https://example.com/" } })
                // openNode marks the entry as open, which reads back as isExpanded true.
                openNode()
            })
            pdf.save(file)
        }
        val document = openPdf(file)
        val both = document.outline.single()
        assertEquals(listOf(3, Color.RED, true), listOf(both.style, both.color, both.isExpanded))
        // The parent has neither a destination nor an action, so it gets no action and no page
        // label.
        assertNull(both.action)
        assertNull(both.pageLabel)
        assertEquals(listOf("Child", "Site"), both.children.map { it.title })
        // An entry's URI action is run as a link's is: PdfFragment.executeAction opens the URI.
        assertEquals(UriAction("https://example.com/"), both.children[1].action)
        assertNull(both.children[0].pageLabel)
        // The document sets no labels, so entries get no pageLabel. getPageLabel with true still
        // yields "2" for index 1.
        assertEquals("2", document.getPageLabel(1, true))
        // A document without an outline gives an empty list, not null.
        assertTrue(testDocument().outline.isEmpty())
    }
}
