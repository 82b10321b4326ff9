package com.pspdfkit.jetpack.compose.interactors

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import java.io.File

/**
 * The listener for all Document related actions.
 * Document actions can be things like loading/ saving the document, viewport changes, element touches, etc.
 */
public class DocumentListener(
    /**
     * Triggered when the document is loaded and displayed
     * @param document the loaded document
     */
    public val onDocumentLoaded: ((document: PdfDocument) -> Unit)? = null,

    /**
     * Triggered when a document failed to get loaded
     * @param exception the exception causing the failure
     */
    public val onDocumentLoadFailed: ((exception: Throwable) -> Unit)? = null,

    /**
     * Triggered when the document attempts to be saved
     * @param document the document about to be saved
     * @param options the settings used for this save
     */
    public val onDocumentSave: ((document: PdfDocument, options: DocumentSaveOptions) -> Boolean)? = null,

    /**
     * Triggered when a document got successfully saved
     * @param updatedFile the result of the save
     */
    public val onDocumentSaved: ((updatedFile: File) -> Unit)? = null,

    /**
     * Triggered when a document has failed to save
     * @param exception the exception causing the failure
     */
    public val onDocumentSaveFailed: ((exception: Throwable, file: File?) -> Boolean)? = null,

    /**
     * Triggered when a document save operation has been cancelled
     * @param file the requested save file
     */
    public val onDocumentSaveCancelled: ((file: File) -> Unit)? = null,

    /**
     * Triggered when a user clicks/touches a page in the document
     * @param document the displayed document
     * @param pageIndex the page index of the clicked page
     * @param motionEvent the triggered motion event
     * @param clickPosition the clicked position in the PDF coordinates
     * @param clickedAnnotation the annotation at the clicked position, if any
     * @return true if you consume the click event
     */
    public val onPageClick: ((
        document: PdfDocument,
        pageIndex: Int,
        motionEvent: MotionEvent?,
        clickPosition: PointF?,
        clickedAnnotation: Annotation?
    ) -> Boolean)? = null,

    /**
     * Triggered when the document itself is clicked
     * @return true if you consume the touch event.
     */
    public val onDocumentClick: (() -> Boolean)? = null,

    /**
     * Triggered whenever the displayed page differs
     * @param pageIndex the page index of which has appeared on the viewport
     * @param progress the page progress
     */
    public val onPageChanged: ((pageIndex: Int, progress: Float) -> Unit)? = null,

    /**
     * Triggered whenever the zoom of the document changed.
     * @param pageIndex the zoomed page index
     * @param scale the zoom scale
     * @param offset the offset of the viewport
     */
    public val onDocumentZoomed: ((pageIndex: Int, scale: Float, offset: PointF) -> Unit)? = null,

    /**
     * Triggered when a page got updated.
     * @param pageIndex the updated page index
     * @param pageImage the updated page image
     */
    public val onPageUpdated: ((pageIndex: Int, pageImage: Bitmap) -> Unit)? = null
)
