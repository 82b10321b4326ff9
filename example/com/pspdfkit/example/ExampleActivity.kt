package com.pspdfkit.example

import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.descendants
import com.pspdfkit.PSPDFKit
import com.pspdfkit.R
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.configuration.theming.MainToolbarStyle
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.PSPDFKitInitializationUtils
import com.pspdfkit.jetpack.compose.components.MainToolbar
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.views.DocumentView
import com.pspdfkit.listeners.scrolling.DocumentScrollListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.io.File

/**
 * The example host: starts the SDK the way an app does, from the manifest's meta-data, opens the
 * PDF whose path is given as the extra [EXTRA_PDF_PATH] and prints what it did and found (pages,
 * annotations, metadata, page labels and outline). Then it shows the PDF in the [DocumentView]
 * composable under the [MainToolbar] and prints what is on screen: first, after scrolling to the next page,
 * and after zooming in. Last it opens the outline panel through the toolbar's menu item and shows its list of
 * the annotations on the document shown, whose rows show their annotation's page. The README's start command
 * runs it under Robolectric.
 */
class ExampleActivity : AppCompatActivity(), DocumentScrollListener {

    /** The lines printed so far. */
    val report = mutableListOf<String>()

    /** What the viewer is to do next. */
    private var step = Step.SHOW

    private enum class Step { SHOW, SCROLL, ZOOM, DONE }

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
        val uri = Uri.fromFile(File(path))
        val document = PdfDocumentLoader.openDocument(this, uri)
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

        // Shows the PDF the way an app does: the DocumentView composable, on a state that keeps the document across recreations.
        setContentView(FrameLayout(this).apply {
            id = CONTAINER_ID
            addView(ComposeView(this@ExampleActivity).apply {
                setContent {
                    val state = rememberDocumentState(uri)
                    documentState = state
                    Column {
                        MainToolbar(documentState = state)
                        DocumentView(state, Modifier.fillMaxSize(), DocumentManager(
                            DocumentListener(onDocumentLoaded = ::onDocumentLoaded, onPageChanged = ::onPageChanged, onDocumentZoomed = ::onDocumentZoomed),
                            AnnotationListener(), UiListener()))
                    }
                }
            })
        })
    }

    /** The state of the document shown. */
    lateinit var documentState: DocumentState

    private val fragment get() = documentState.documentConnection.getPdfFragment()!!

    private fun onDocumentLoaded(document: PdfDocument) {
        fragment.addDocumentScrollListener(this)
    }

    private fun onPageChanged(pageIndex: Int, progress: Float) {
        // The first page change is the viewer showing its first page.
        if (step == Step.SHOW) {
            printScreen("viewer shows")
            if (pageIndex + 1 < fragment.document!!.pageCount) {
                step = Step.SCROLL
                fragment.setPageIndex(pageIndex + 1, true)
            } else {
                // There is no next page to scroll to, so zoom in on the page shown.
                step = Step.ZOOM
                val size = fragment.document!!.getPageSize(pageIndex)
                fragment.zoomTo((size.width / 2).toInt(), (size.height / 2).toInt(), pageIndex, 2f, 200)
            }
        }
    }

    override fun onScrollStateChanged(state: ScrollState) {
        if (state == ScrollState.IDLE && step == Step.SCROLL && fragment.pageIndex == 1) {
            printScreen("after scrolling to the next page")
            step = Step.ZOOM
            val size = fragment.document!!.getPageSize(1)
            fragment.zoomTo((size.width / 2).toInt(), (size.height / 2).toInt(), 1, 2f, 200)
        }
    }

    override fun onDocumentScrolled(currX: Int, currY: Int, maxX: Int, maxY: Int, extendX: Int, extendY: Int) {}

    private fun onDocumentZoomed(pageIndex: Int, scale: Float, offset: PointF) {
        if (step == Step.ZOOM) {
            printScreen("after zooming")
            print("  zoomed page $pageIndex to ${"%.2f".format(scale)}, top left of the view at ${offset.x.toInt()}, ${offset.y.toInt()} pt")
            step = Step.DONE
            // The annotation tools stay behind the licence gate.
            print("ink tool: " + runCatching { fragment.enterAnnotationCreationMode(AnnotationTool.INK); "entered" }.getOrElse { "refused (${it.message})" })
            // The outline panel over the viewer, opened by the toolbar's menu item, switched to the annotations of the fragment's document.
            documentState.fragment.implementation.onOptionsItemSelectedById(R.id.pspdf__menu_option_outline)
            documentState.fragment.requireView().findViewById<ViewGroup>(R.id.pspdf__menu_option_outline)!!.descendants
                .filterIsInstance<Button>().single { it.text == getString(R.string.pspdf__annotations) }.performClick()
            print("annotation list opened through the menu on the document shown")
        }
    }

    /** Prints the page count, the current page and the visible pages with their sizes and visible parts. */
    private fun printScreen(title: String) {
        val document = fragment.document ?: return
        val visiblePages = fragment.visiblePages
        print("$title: ${document.pageCount} pages, current page ${fragment.pageIndex}, visible pages $visiblePages")
        for (page in visiblePages) {
            val size = document.getPageSize(page)
            val visible = RectF().also { fragment.getVisiblePdfRect(it, page) }
            print("  page $page: ${size.width.toInt()} x ${size.height.toInt()} pt at zoom ${"%.2f".format(fragment.getZoomScale(page))}, " +
                "showing ${visible.width().toInt()} x ${-visible.height().toInt()} pt")
        }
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
        private const val CONTAINER_ID = 0x7f0a7778
    }
}
