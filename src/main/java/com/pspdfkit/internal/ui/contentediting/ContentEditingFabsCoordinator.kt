/*
 * Connects a PdfFragment's create-text-block floating buttons to content editing: a click creates
 * a text block on a visible page and starts editing it. The constructor sets click handlers,
 * registers a content-editing mode listener and adds itself as a document listener. If no document
 * view exists yet, the mode listener is registered later in onDocumentLoaded. Entering editing
 * mode shows the button container and leaving hides it, while page changes decide whether the
 * second-page button is shown. unbind removes both listeners.
 */
package com.pspdfkit.internal.ui.contentediting

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PSPDFKitViews
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingModeChangeListener

internal class ContentEditingFabsCoordinator(private val fragment: PdfFragment, private val views: PSPDFKitViews, private val configuration: PdfConfiguration) : DocumentListener {

    /**
     * Set once the mode listener is registered; it blocks a second registration and lets unbind
     * remove the same instance.
     */
    private var contentEditingListener: OnContentEditingModeChangeListener? = null

    /**
     * A null or empty visible-page list makes the click do nothing, as does a negative index from
     * choosePageIndex.
     */
    private fun configureButtonClickListener(button: FloatingActionButton?, choosePageIndex: (List<Int>) -> Int) {
        button?.setOnClickListener {
            val visiblePages = documentView?.visiblePages
            if (visiblePages?.isNotEmpty() == true) {
                val pageIndex = choosePageIndex(visiblePages)
                if (pageIndex >= 0) {
                    documentView?.contentEditingHandler?.createTextBlockAndStartEditing(pageIndex)
                }
            }
        }
    }

    private fun configureButtonClickListeners() {
        // With pages [4, 5] visible, the main button targets page 4 and the second button targets
        // page 5.
        configureButtonClickListener(mainPageButton) { visiblePages -> visiblePages.first() }
        configureButtonClickListener(secondPageButton) { visiblePages -> visiblePages.last() }
    }

    private val document: PdfDocument?
        get() {
            return fragment.document
        }

    private val documentView: DocumentView?
        get() {
            return fragment.`internal`.viewCoordinator.documentView
        }

    private val mainPageButton: FloatingActionButton?
        get() {
            return views.mainPageCreateTextBlockButton
        }

    private val secondPageButton: FloatingActionButton?
        get() {
            return views.secondPageCreateTextBlockButton
        }

    private val secondPageButtonParent: View?
        get() {
            return secondPageButton?.parent as? View
        }

    private fun installContentEditingListener() {
        if (contentEditingListener != null) {
            return
        }

        // Returns without storing a listener, so the later call from onDocumentLoaded can still
        // register one.
        val documentView = documentView ?: return
        val listener = object : OnContentEditingModeChangeListener {
            override fun onEnterContentEditingMode(controller: ContentEditingController) {
                updateSecondPageButtonVisibility()
                views.createTextBlockButtonsContainer?.visibility = View.VISIBLE
            }

            override fun onExitContentEditingMode(controller: ContentEditingController) {
                // INVISIBLE hides the container but keeps its layout space.
                views.createTextBlockButtonsContainer?.visibility = View.INVISIBLE
            }
        }
        documentView.contentEditingManager.addOnContentEditingModeChangeListener(listener)
        contentEditingListener = listener
    }

    private fun installDocumentListener() {
        fragment.addDocumentListener(this)
    }

    init {
        configureButtonClickListeners()
        installContentEditingListener()
        installDocumentListener()
    }

    private fun showSecondPageButton(showButton: Boolean) {
        secondPageButton ?: return

        val stableVisibility = if (showButton) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Visibility is set on the button's parent rather than on the button, and GONE frees its
        // layout space.
        secondPageButtonParent?.visibility = stableVisibility

        mainPageButton?.apply {
            val params = layoutParams as? FrameLayout.LayoutParams ?: return@apply
            // The main button moves to the start edge when the second button is shown, and to the
            // end edge when it is alone.
            params.gravity = if (showButton) {
                Gravity.START
            } else {
                Gravity.END
            }
            // Reassigning layoutParams makes the view lay out again with the new gravity.
            layoutParams = params
        }
    }

    private fun updateSecondPageButtonVisibility() {
        // Decides by the count of visible pages, while onPageChanged decides by whether a sibling
        // page exists.
        documentView?.visiblePages?.let { visiblePages ->
            showSecondPageButton(visiblePages.size > 1)
        }
    }

    override fun onDocumentLoaded(document: PdfDocument) {
        // Repeat loads do nothing here because of the null check on the stored listener.
        installContentEditingListener()
    }

    override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
        // A negative sibling index means the page is shown alone, so the second button is hidden.
        showSecondPageButton(fragment.getSiblingPageIndex(pageIndex) >= 0)
    }

    /** Removes the document and content editing listeners. */
    fun unbind() {
        fragment.removeDocumentListener(this)
        contentEditingListener?.let {
            documentView?.contentEditingManager?.removeOnContentEditingModeChangeListener(it)
        }
    }
}
