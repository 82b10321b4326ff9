/*
 * Keeps at most one inspector sheet on screen for a document view, shared by the creation and
 * editing handlers. Each handler is bound to an Inspector whose views lambda rebuilds the pickers
 * on demand, and toggling goes through show and hide, which keep shownInspector in step with the
 * sheet. Mode callbacks rebuild the shown inspector or hide it.
 */
package com.pspdfkit.internal.views.inspector

import android.view.ViewGroup
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.specialMode.handler.AnnotationEditingSpecialModeHandler
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.internal.views.inspector.bottomsheet.PropertyInspectorSheet
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * The annotation inspectors of a document view, bound to its creation and editing handlers. When a handler toggles its
 * inspector, the pickers that the inspector factory builds for the tool or for the selected annotations are shown in a
 * bottom sheet over the document; they are built anew when the tool or the selection changes, and hidden when the mode
 * ends.
 */
internal class AnnotationInspectorCoordinator(
    private val documentView: DocumentView,
    private val creationHandler: AnnotationCreationSpecialModeHandler,
    private val editingHandler: AnnotationEditingSpecialModeHandler,
) : AnnotationManager.OnAnnotationCreationModeChangeListener, AnnotationManager.OnAnnotationEditingModeChangeListener {

    /**
     * Lazy, so the parent is read and the sheet built only when an inspector is first shown; by
     * then the document view's parent must be a ViewGroup or the cast throws.
     */
    private val sheet by lazy { PropertyInspectorSheet(documentView.parent as ViewGroup) }
    private val creationFactory by lazy { AnnotationCreationInspectorFactory(creationHandler) }
    private val editingFactory by lazy { AnnotationEditingInspectorFactory(editingHandler) }

    /**
     * With no active tool the list is empty, so the creation inspector then reports none.
     */
    private val creationInspector = Inspector {
        creationHandler.activeAnnotationTool?.let { creationFactory.getInspectorViews(it, creationHandler.activeAnnotationToolVariant) }.orEmpty()
    }
    private val editingInspector = Inspector { editingFactory.getInspectorViews(editingHandler.currentlySelectedAnnotations) }

    /** The inspector shown, if any. */
    private var shownInspector: Inspector? = null

    /**
     * Binding makes each inspector its handler's controller, so the handler's toggle and
     * has-inspector calls come back here.
     */
    init {
        creationHandler.bindAnnotationInspectorController(creationInspector)
        editingHandler.bindAnnotationInspectorController(editingInspector)
        creationHandler.annotationManager.addOnAnnotationCreationModeChangeListener(this)
        editingHandler.getAnnotationManager().addOnAnnotationEditingModeChangeListener(this)
    }

    /** Stops following the modes (the document view is let go of). */
    fun removeListeners() {
        hide(false)
        creationHandler.annotationManager.removeOnAnnotationCreationModeChangeListener(this)
        editingHandler.getAnnotationManager().removeOnAnnotationEditingModeChangeListener(this)
    }

    private inner class Inspector(val views: () -> List<PropertyInspectorView>) : AnnotationInspectorController {
        /**
         * Builds every picker view just to test for emptiness.
         */
        override fun hasAnnotationInspector() = views().isNotEmpty()

        /**
         * Toggling the shown inspector hides it; toggling the other one replaces the sheet's
         * content, since only one is shown at a time.
         */
        override fun toggleAnnotationInspector(animate: Boolean) = if (shownInspector == this) hide(animate) else show(this, animate)
    }

    private fun show(inspector: Inspector, animate: Boolean) {
        val views = inspector.views()
        // An empty inspector is never shown; whichever inspector was shown is hidden instead.
        if (views.isEmpty()) return hide(animate)
        shownInspector = inspector
        sheet.show(views.map { it.view }, animate = animate)
    }

    private fun hide(animate: Boolean) {
        // Keeps hide idempotent and avoids building the lazy sheet when nothing is shown.
        if (shownInspector == null) return
        shownInspector = null
        sheet.hide(animate)
    }

    /** The shown inspector is built anew for the new tool or selection. */
    private fun refresh(inspector: Inspector) {
        // Never opens a hidden inspector and shows without animation; if the new list is empty,
        // show hides the sheet.
        if (shownInspector == inspector) show(inspector, false)
    }

    override fun onEnterAnnotationCreationMode(controller: AnnotationCreationController) = Unit

    override fun onChangeAnnotationCreationMode(controller: AnnotationCreationController) = refresh(creationInspector)

    override fun onExitAnnotationCreationMode(controller: AnnotationCreationController) {
        // Only the creation inspector is hidden here; a shown editing inspector stays.
        if (shownInspector == creationInspector) hide(true)
    }

    override fun onEnterAnnotationEditingMode(controller: AnnotationEditingController) = refresh(editingInspector)

    override fun onChangeAnnotationEditingMode(controller: AnnotationEditingController) = refresh(editingInspector)

    override fun onExitAnnotationEditingMode(controller: AnnotationEditingController) {
        if (shownInspector == editingInspector) hide(true)
    }
}
