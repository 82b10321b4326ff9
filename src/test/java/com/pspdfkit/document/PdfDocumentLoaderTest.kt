package com.pspdfkit.document

import android.net.Uri
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.example.samplePdf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PdfDocumentLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun opensAPdfAndReadsItsPagesAndAnnotations() {
        val document = PdfDocumentLoader.openDocument(context, Uri.fromFile(samplePdf()))
        assertEquals(2, document.pageCount)
        assertEquals(90, document.getPageRotation(1))
        assertEquals(792f, document.getPageSize(1).width)
        assertEquals("Sample Document", document.title)
        assertTrue(document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS))

        val annotations = document.annotationProvider.getAnnotations(0)
        assertEquals(
            listOf(AnnotationType.HIGHLIGHT, AnnotationType.NOTE, AnnotationType.SQUARE, AnnotationType.INK, AnnotationType.LINK, AnnotationType.LINK),
            annotations.map { it.type },
        )
        val ink = annotations[3] as InkAnnotation
        assertEquals(3, ink.lines.single().size)
        assertEquals(GoToAction(1), (annotations[4] as LinkAnnotation).action)
        assertEquals("https://example.com/", ((annotations[5] as LinkAnnotation).action as UriAction).uri)
        // The same engine annotation always gives the same Java object.
        assertTrue(annotations[0] === document.annotationProvider.getAnnotations(0)[0])
        assertFalse((document as com.pspdfkit.internal.model.InternalPdfDocument).isReadOnly)
    }

    @Test
    fun dataThatIsNotAPdfIsRefused() {
        val notAPdf = File.createTempFile("text", ".pdf").apply { writeText("plain text"); deleteOnExit() }
        assertThrows(IOException::class.java) { PdfDocumentLoader.openDocument(context, Uri.fromFile(notAPdf)) }
        assertThrows(IOException::class.java) { PdfDocumentLoader.openDocument(context, Uri.fromFile(File(notAPdf.path + ".missing"))) }
    }
}
