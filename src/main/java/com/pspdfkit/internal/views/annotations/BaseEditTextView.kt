package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text written in over a page: the text of a free text annotation or a content-editing text
 * block. It stands at its bounding box in PDF points, placed with the page's PDF-to-view matrix.
 */
abstract class BaseEditTextView(context: Context) : AppCompatEditText(context) {

    /** Hears of what the user does in the edit text. */
    interface EditTextViewListener {
        /** The text was changed by the user. */
        fun onTextChange(text: String)

        /** The part of the page in PDF points that should be scrolled into view, e.g. around the cursor. */
        fun onScrollTo(pdfRect: RectF)

        /** Whether the selection is being rebuilt, so that focus changes are no user edits. */
        fun isReselecting(): Boolean
    }

    /** The page's current PDF-to-view matrix. */
    protected val pdfToViewMatrix = Matrix()

    /** The page's current zoom. */
    protected var pageScale = 1f

    /** Where the text stands on the page, in PDF points. */
    abstract fun getBoundingBox(): RectF

    /** The page moved or was zoomed: the view is placed anew at its bounding box. */
    open fun onPageViewUpdated(matrix: Matrix, scale: Float) {
        pdfToViewMatrix.set(matrix)
        pageScale = scale
        requestLayout()
    }
}
