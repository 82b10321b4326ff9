/*
 * Bridges a PdfUiFragment to Compose-side listeners. For each PdfFragment attached as a child,
 * Relay objects are registered as document and annotation listeners. They forward events to the
 * documentListener, annotationListener and uiListener fields. Those fields are read at each event,
 * so they can be set or replaced at any time, and events that find no listener are dropped or get
 * a default answer. A stored load callback fires on each load, and at once when it is set after
 * loading.
 */
package com.pspdfkit.internal.jetpack.compose

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.utilities.ImmersiveModeUtils
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PdfUiFragment
import java.io.File

/**
 * The [PdfUiFragment] of a DocumentView: it relays what happens to the document shown to the
 * listeners of the view's DocumentManager, which may be set before or after the document is shown.
 */
internal class ComposePdfFragment : PdfUiFragment(), DocumentConnection {
    var documentListener: DocumentListener? = null
    var annotationListener: AnnotationListener? = null
    var uiListener: UiListener? = null
    /**
     * Stays set after it fires, so it runs again on each later load.
     */
    private var onDocumentLoadedCallback: (() -> Unit)? = null

    /** Called once the document is loaded, at once when it is loaded already. */
    fun setOnDocumentLoadedCallback(callback: () -> Unit) {
        onDocumentLoadedCallback = callback
        if (document != null) callback()
    }

    /** Hides the activity's system bars (immersive mode) or shows them again; the UiListener hears of each change. */
    override fun setImmersiveMode(enabled: Boolean) {
        // Without an immersive mode manager for this context, nothing changes and no listener is
        // told.
        val manager = ImmersiveModeUtils.getImmersiveModeManager(requireContext()) ?: return
        // A request for the current state is ignored, so the listener hears only real changes.
        if (manager.isImmersiveModeEnabled == enabled) return
        manager.setImmersiveModeEnabled(enabled)
        uiListener?.onImmersiveModeEnabled?.invoke(enabled)
    }

    /**
     * super.onCreate is what restores the child fragments, so the listener has to be registered
     * before it runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Before the fragment showing the document is attached, also the one restored with this fragment.
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is PdfFragment) {
                // Each PdfFragment gets two Relay instances, one per kind of listener, and both
                // forward to the same fields.
                fragment.addDocumentListener(Relay(fragment))
                fragment.addOnAnnotationUpdatedListener(Relay(fragment))
            }
        }
        super.onCreate(savedInstanceState)
    }

    private inner class Relay(private val pdfFragment: PdfFragment) :
        com.pspdfkit.listeners.DocumentListener, AnnotationProvider.OnAnnotationUpdatedListener {

        override fun onDocumentLoaded(document: PdfDocument) {
            documentListener?.onDocumentLoaded?.invoke(document)
            onDocumentLoadedCallback?.invoke()
        }

        override fun onDocumentLoadFailed(exception: Throwable) {
            documentListener?.onDocumentLoadFailed?.invoke(exception)
        }

        override fun onDocumentSave(document: PdfDocument, saveOptions: DocumentSaveOptions) =
            documentListener?.onDocumentSave?.invoke(document, saveOptions) ?: true

        override fun onDocumentSaved(document: PdfDocument) {
            // Only documents backed by a file path are reported; for other sources the event is
            // dropped.
            documentListener?.onDocumentSaved?.invoke(file(document) ?: return)
        }

        override fun onDocumentSaveFailed(document: PdfDocument, exception: Throwable) {
            // Unlike the other save events, a failure is reported even without a file, with null
            // in its place.
            documentListener?.onDocumentSaveFailed?.invoke(exception, file(document))
        }

        override fun onDocumentSaveCancelled(document: PdfDocument) {
            documentListener?.onDocumentSaveCancelled?.invoke(file(document) ?: return)
        }

        private fun file(document: PdfDocument) = document.documentSource.fileUri?.path?.let(::File)

        // The page's image is the page as its view shows it.
        override fun onPageUpdated(document: PdfDocument, pageIndex: Int) {
            // Nothing is sent when no child view shows that page.
            val page = pdfFragment.internal.viewCoordinator.documentView?.getChildWithPageIndex(pageIndex)?.pageView ?: return
            // A view that hasn't been measured has zero size, and Bitmap.createBitmap rejects zero
            // dimensions.
            if (page.width == 0 || page.height == 0) return
            // Renders the view into a new ARGB_8888 bitmap at its pixel size; each update
            // allocates a fresh bitmap.
            val image = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).also { page.draw(Canvas(it)) }
            documentListener?.onPageUpdated?.invoke(pageIndex, image)
        }

        /**
         * Without a listener the click isn't consumed.
         */
        override fun onPageClick(document: PdfDocument, pageIndex: Int, event: MotionEvent?, pagePosition: PointF?, clickedAnnotation: Annotation?) =
            documentListener?.onPageClick?.invoke(document, pageIndex, event, pagePosition, clickedAnnotation) ?: false

        override fun onDocumentClick() = documentListener?.onDocumentClick?.invoke() ?: false

        // The progress is how far through the document the page is: 1 on the last page.
        override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
            // On a 10-page document, index 4 gives 5/10 = 0.5 and index 9 gives 1.0.
            documentListener?.onPageChanged?.invoke(pageIndex, (pageIndex + 1f) / document.pageCount)
        }

        // The offset is the top left corner of the page's part in view, in PDF coordinates.
        override fun onDocumentZoomed(document: PdfDocument, pageIndex: Int, scaleFactor: Float) {
            val visible = RectF()
            // getVisiblePdfRect fills the rect with the part of the page that is in view.
            pdfFragment.getVisiblePdfRect(visible, pageIndex)
            documentListener?.onDocumentZoomed?.invoke(pageIndex, scaleFactor, PointF(visible.left, visible.top))
        }

        override fun onAnnotationCreated(annotation: Annotation) {
            annotationListener?.onAnnotationCreated?.invoke(annotation)
        }

        override fun onAnnotationUpdated(annotation: Annotation) {
            annotationListener?.onAnnotationUpdated?.invoke(annotation)
        }

        override fun onAnnotationRemoved(annotation: Annotation) {
            annotationListener?.onAnnotationRemoved?.invoke(annotation)
        }

        /**
         * Z-order changes aren't relayed.
         */
        override fun onAnnotationZOrderChanged(pageIndex: Int, oldOrder: List<Annotation>, newOrder: List<Annotation>) {}
    }
}
