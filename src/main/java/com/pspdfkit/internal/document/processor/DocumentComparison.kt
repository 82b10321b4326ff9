package com.pspdfkit.internal.document.processor

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.ComparisonDocument
import com.pspdfkit.document.processor.PagePdf
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import java.io.File
import java.io.IOException

/**
 * Helpers used to generate document comparisons.
 */
object DocumentComparison {

    /**
     * Generates a new document comparing the old pdf document with the new one on a given page, overlaying the page
     * of the new one onto the old one with the given blend mode (darken by default).
     * The rotation transformation matrix can be applied to the second document, if it needs to be rotated, to properly overlay
     * unalligned pages.
     * @param oldDocumentUri document to compare
     * @param oldPageIndex page index of the first document
     * @param newDocumentUri document to compare with
     * @param newPageIndex page index of the second document
     * @param outputFileName name of the generated document
     * @param transformationMatrix optional transformation matrix for the second document
     */
    @Throws(IOException::class)
    fun generateComparisonDocument(
        context: Context,
        oldDocumentUri: Uri,
        oldPageIndex: Int,
        newDocumentUri: Uri,
        newPageIndex: Int,
        outputFileName: String,
        transformationMatrix: Matrix = Matrix(),
        blendMode: BlendMode = BlendMode.DARKEN
    ): Uri {
        // The output lands in the app's files directory, so an existing file with the same name is
        // replaced by the processor output.
        val destFile = File(context.filesDir, "$outputFileName.pdf")
        // The old document is the base; the new document's page is overlaid onto it.
        val sourceDocument = PdfDocumentLoader.openDocument(context, oldDocumentUri)
        // The matrix applies only to the new document's page, letting pages with different
        // orientation line up before blending.
        val pagePdf = PagePdf(context, newDocumentUri, newPageIndex, transformationMatrix)

        // The merged page is placed over oldPageIndex of the source document, blended with the
        // given mode, darken by default.
        val comparisonTask = PdfProcessorTask
            .fromDocument(sourceDocument)
            .mergePage(pagePdf, oldPageIndex, blendMode)

        // Processing failures surface as IOException from this call.
        PdfProcessor.processDocument(comparisonTask, destFile)

        return Uri.fromFile(destFile)
    }

    /**
     * Changes the stroke color on the comparison document's page to its line color.
     */
    @Throws(IOException::class)
    fun changeStrokeColor(context: Context, comparisonDocument: ComparisonDocument, outputFileName: String): Uri {
        // Uses the same naming scheme as generateComparisonDocument, so reusing a name replaces
        // that output.
        val destFile = File(context.filesDir, "$outputFileName.pdf")
        val sourceDocument = PdfDocumentLoader.openDocument(context, comparisonDocument.documentSource)

        // Only the page at comparisonDocument.pageIndex is recolored, using its lineColor.
        val changeColorTask = PdfProcessorTask
            .fromDocument(sourceDocument)
            .changeStrokeColorOnPage(comparisonDocument.pageIndex, comparisonDocument.lineColor)

        PdfProcessor.processDocument(changeColorTask, destFile)

        return Uri.fromFile(destFile)
    }
}
