/*
 * Checks reading and writing of a document's PDF info dictionary and its XMP metadata, including
 * saving to the file and reopening it. Changes stay pending until saveIfModified writes them, and
 * it returns false once nothing is left to write. Keywords are kept as one comma-joined string. A
 * file whose permissions forbid modification exposes metadata that can only be read.
 */
package com.pspdfkit.internal.document

import com.pspdfkit.document.PdfValue
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.openPdf
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DocumentMetadataTest {
    /**
     * Each test writes to this file or re-protects it, then reopens it to see what reached the
     * disk.
     */
    private val file = samplePdf()

    @Test
    fun pdfMetadataIsReadAndWrittenToTheFile() {
        val metadata = openPdf(file).let { document ->
            val metadata = document.pdfMetadata
            assertEquals(listOf("Sample Document", "Test Author", "Testing"), listOf(metadata.title, metadata.author, metadata.subject))
            assertEquals(listOf("pdf", "test"), metadata.keywords)
            metadata.title = "New title"
            // Setting null removes the entry, so Subject is missing from the keys after reopening.
            metadata.subject = null
            metadata.creationDate = Date(1_700_000_000_000)
            metadata["Custom"] = PdfValue("custom value")
            assertTrue(document.saveIfModified())
            // The first save writes the pending changes and returns true; the second has nothing
            // to write and returns false.
            assertFalse(document.saveIfModified())
            openPdf(file).pdfMetadata
        }
        assertEquals("New title", metadata.title)
        assertNull(metadata.subject)
        assertEquals(Date(1_700_000_000_000), metadata.creationDate)
        assertEquals("custom value", metadata["Custom"]!!.string)
        assertEquals(setOf("Title", "Author", "Keywords", "CreationDate", "Custom"), metadata.metadata.keys)
    }

    @Test
    fun xmpMetadataIsReadAndWrittenToTheFile() {
        val namespace = "http://ns.adobe.com/xap/1.0/"
        openPdf(file).let { document ->
            assertNull(document.xmpMetadata.get("CreatorTool", namespace))
            document.xmpMetadata["CreatorTool", "Comparison tool", namespace] = "xmp"
            document.xmpMetadata["Label", "to be removed", namespace] = "xmp"
            // Setting null removes the property, so Label is gone after the save although it was
            // set just before.
            document.xmpMetadata["Label", null, namespace] = "xmp"
            assertTrue(document.saveIfModified())
        }
        val xmp = openPdf(file).xmpMetadata
        assertEquals("Comparison tool", xmp.get("CreatorTool", namespace)!!.string)
        assertNull(xmp.get("Label", namespace))
        // Lookups are per namespace: the same name under another namespace is not found.
        assertNull(xmp.get("CreatorTool", "http://other.example/ns/"))
    }

    @Test
    fun keywordsAreJoinedWithCommasAndSplitWithoutEmptyEntries() {
        val metadata = openPdf(file).pdfMetadata
        // The list [a, "", b, ""] is stored as "a,b,". Reading splits on commas and drops empty
        // pieces, giving [a, b].
        metadata.keywords = listOf("a", "", "b", "")
        assertEquals("a,b,", metadata["Keywords"]!!.string)
        assertEquals(listOf("a", "b"), metadata.keywords)
        // Spaces around entries are trimmed and empty pieces dropped: "c ,, d" reads as [c, d].
        metadata["Keywords"] = PdfValue("c ,, d")
        assertEquals(listOf("c", "d"), metadata.keywords)
        // An empty string reads as null keywords, and setting an empty list removes the Keywords
        // entry.
        metadata["Keywords"] = PdfValue("")
        assertNull(metadata.keywords)
        metadata.keywords = emptyList()
        assertNull(metadata["Keywords"])
    }

    @Test
    fun metadataOfADocumentWhosePermissionsForbidModificationIsReadOnly() {
        Loader.loadPDF(file).use { pdf ->
            pdf.protect(StandardProtectionPolicy("owner", "", AccessPermission().apply { setCanModify(false) }))
            pdf.save(file)
        }
        val document = openPdf(file)
        assertEquals("Sample Document", document.pdfMetadata.title)
        // The setters throw instead of queuing changes, so saveIfModified finds nothing to write.
        assertThrows(UnsupportedOperationException::class.java) { document.pdfMetadata.title = "x" }
        assertThrows(UnsupportedOperationException::class.java) { document.xmpMetadata["a", "b", "http://ns.example/"] = "p" }
        assertFalse(document.saveIfModified())
    }
}
