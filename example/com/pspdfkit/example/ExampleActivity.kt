package com.pspdfkit.example

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pspdfkit.PSPDFKit
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.configuration.theming.MainToolbarStyle
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.PSPDFKitInitializationUtils
import java.io.File

/**
 * The example host: starts the SDK the way an app does, from the manifest's meta-data, opens the
 * PDF whose path is given as the extra [EXTRA_PDF_PATH] and prints what it did and found (pages,
 * annotations, metadata, page labels and outline). The
 * README's start command runs it under Robolectric.
 */
class ExampleActivity : AppCompatActivity() {

    /** The lines printed so far. */
    val report = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        PSPDFKitInitializationUtils.checkInitialization(this)
        print("initialized: ${PSPDFKit.isInitialized()}")
        val configuration = PdfConfiguration.Builder().build()
        print("annotation editing allowed by the licence: ${Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)}")
        print("form editing allowed by the licence: ${Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration)}")
        print("main toolbar colour from the theme: #%08X".format(MainToolbarStyle(this).backgroundColor))
        val path = intent.getStringExtra(EXTRA_PDF_PATH) ?: return
        val document = PdfDocumentLoader.openDocument(this, Uri.fromFile(File(path)))
        print("pages: ${document.pageCount}")
        for (page in 0 until document.pageCount) {
            val size = document.getPageSize(page)
            print("page $page: ${size.width} x ${size.height} pt, rotation ${document.getPageRotation(page)}")
            for (annotation in document.annotationProvider.getAnnotations(page)) {
                val formElement = (annotation as? WidgetAnnotation)?.formElement
                print("  ${annotation.type} at ${annotation.boundingBox.toShortString()}${annotation.contents?.let { ": $it" } ?: ""}" +
                    (formElement?.let { ", form field ${it.name} (${it.type})" } ?: ""))
            }
        }
        val internalDocument = document as InternalPdfDocument
        val metadata = internalDocument.pdfMetadata
        print("title: ${metadata.title}, author: ${metadata.author}, keywords: ${metadata.keywords}, page binding: ${document.pageBinding}")
        print("page labels: ${(0 until document.pageCount).map { internalDocument.getPageLabel(it, true) }}")
        printOutline(internalDocument.outline, "outline: ")
    }

    private fun printOutline(elements: List<OutlineElement>, indent: String) {
        for (element in elements) {
            print("$indent${element.title}${element.pageLabel?.let { " (page $it)" } ?: ""}")
            printOutline(element.children, "$indent  ")
        }
    }

    private fun print(line: String) {
        report += line
        println(line)
    }

    companion object {
        const val EXTRA_PDF_PATH = "pdf"
    }
}
