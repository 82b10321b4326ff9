/*
 * Holds the style that new annotations get while a creation tool is in use, and tracks which page
 * mode handlers are currently running that tool. setActiveTool loads every style value except the
 * font and the measurement configuration from the preferences manager for the tool and variant.
 * The setters then change single values and report each change to the event dispatcher. Page
 * handlers call the enter, exit and recycle methods, and the list of active handlers decides
 * whether the dispatcher hears that the mode was entered, changed or exited. The inspector
 * controller is bound and unbound from outside and is used for toggling the inspector.
 */
package com.pspdfkit.internal.specialMode.handler

import androidx.core.util.Pair
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * The special mode in which the user creates annotations with a tool. Each page in view runs a page
 * mode handler for the tool; this handler holds the style they give the new annotations (starting
 * from the user's last choices for the tool) and tells the listeners when the mode is entered,
 * changed and left.
 */
internal class AnnotationCreationSpecialModeHandler(
    val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    val audioModeManager: AudioModeManager,
    override val fragment: PdfFragment,
    private val annotationPreferences: AnnotationPreferencesManager,
    private var currentFont: Font,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(fragment.requireContext(), fragment, onEditRecordedListener), AnnotationCreationController {

    /**
     * Null when no tool is in use. setActiveTool sets it, it is cleared once the last active page
     * handler exits, and getActiveAnnotationTool reports it as it stands.
     */
    private var activeTool: AnnotationTool? = null
    /**
     * Unlike the tool, the variant is not cleared on exit, so it keeps the last value;
     * applyAnnotationDefaults stamps it on each new annotation.
     */
    private var activeVariant: AnnotationToolVariant = AnnotationToolVariant.defaultVariant()

    /** The page mode handlers of the pages in view that run the tool. */
    private val activePageModeHandlers = ArrayList<AnnotationPageModeHandler>()
    /**
     * Null while no inspector is bound, and toggling the inspector then does nothing.
     */
    private var inspectorController: AnnotationInspectorController? = null

    /**
     * The style values keep these starting values (zero, with alpha at 1) until setActiveTool
     * loads the preferences of a tool, so getters called before that return them.
     */
    private var currentColor = 0
    private var currentFillColor = 0
    private var currentOutlineColor = 0
    private var currentThickness = 0f
    private var currentTextSize = 0f
    private var currentAlpha = 1f
    private var currentBorderStylePreset = BorderStylePreset.SOLID
    private var currentLineEnds = Pair(LineEndType.NONE, LineEndType.NONE)
    private var currentOverlayText = ""
    private var currentRepeatOverlayText = false
    /**
     * Never loaded from the preferences: only setMeasurementValueConfiguration changes it, so it
     * carries over when the tool changes.
     */
    private var currentMeasurementValueConfiguration = MeasurementValueConfiguration.defaultConfiguration()

    /** Takes up the tool: its style starts from the user's last choices for it. */
    fun setActiveTool(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant) {
        // No listener is notified here; the values are replaced silently, unlike the single
        // setters further down, which each report a settings change.
        activeTool = annotationTool
        activeVariant = annotationToolVariant
        currentColor = annotationPreferences.getColor(annotationTool, annotationToolVariant)
        currentFillColor = annotationPreferences.getFillColor(annotationTool, annotationToolVariant)
        currentOutlineColor = annotationPreferences.getOutlineColor(annotationTool, annotationToolVariant)
        currentThickness = annotationPreferences.getThickness(annotationTool, annotationToolVariant)
        currentTextSize = annotationPreferences.getTextSize(annotationTool, annotationToolVariant)
        currentAlpha = annotationPreferences.getAlpha(annotationTool, annotationToolVariant)
        currentBorderStylePreset = annotationPreferences.getBorderStylePreset(annotationTool, annotationToolVariant)
        currentLineEnds = annotationPreferences.getLineEnds(annotationTool, annotationToolVariant)
        currentOverlayText = annotationPreferences.getOverlayText(annotationTool, annotationToolVariant)
        currentRepeatOverlayText = annotationPreferences.getRepeatOverlayText(annotationTool, annotationToolVariant)
    }

    /** A page started running the tool; the first tells the listeners the mode was entered, a new tool that it changed. */
    fun onEnterAnnotationCreationMode(pageModeHandler: AnnotationPageModeHandler) {
        // Taken before the list changes, so the very first handler, added to an empty list, is
        // what makes the mode count as entered.
        val wasActive = activePageModeHandlers.isNotEmpty()
        // True when any held handler runs another tool or variant. For example, if pages 1 and 2
        // run one tool and page 3 enters with a different variant, this is true.
        val toolChanged = activePageModeHandlers.any { it.annotationTool != pageModeHandler.annotationTool || it.annotationToolVariant != pageModeHandler.annotationToolVariant }
        // Dropping the handlers of the old tool keeps every entry on one tool and variant; in the
        // example only page 3's handler remains afterwards.
        activePageModeHandlers.removeAll { it.annotationTool != pageModeHandler.annotationTool || it.annotationToolVariant != pageModeHandler.annotationToolVariant }
        activePageModeHandlers.add(pageModeHandler)
        // The first handler means entered and a new tool means changed. Another page joining with
        // the same tool sends nothing.
        if (!wasActive) {
            annotationEventDispatcher.notifyAnnotationCreationModeEntered(this)
        } else if (toolChanged) {
            annotationEventDispatcher.notifyAnnotationCreationModeChanged(this)
        }
    }

    /** A page stopped running the tool; when none is left, the listeners hear that the mode was left. */
    fun onExitAnnotationCreationMode(pageModeHandler: AnnotationPageModeHandler) {
        // remove returns false for a handler that is not held, such as one already recycled or
        // dropped by a tool change. Exit is therefore reported once, when the last held handler
        // leaves.
        if (activePageModeHandlers.remove(pageModeHandler) && activePageModeHandlers.isEmpty()) {
            activeTool = null
            annotationEventDispatcher.notifyAnnotationCreationModeExited(this)
        }
    }

    /** A page left the view while running the tool; the mode goes on. */
    fun onRecycleAnnotationCreationMode(pageModeHandler: AnnotationPageModeHandler) {
        // No notification follows, even when this empties the list, so the mode is not reported as
        // exited and activeTool stays set.
        activePageModeHandlers.remove(pageModeHandler)
    }

    /**
     * A copy, so callers can iterate it while handlers enter, exit or are recycled.
     */
    fun getActivePageModeHandlers(): List<AnnotationPageModeHandler> = ArrayList(activePageModeHandlers)

    /** What every new annotation gets: the user's name as its creator and the tool's variant. */
    fun applyAnnotationDefaults(annotation: Annotation) {
        // The creator is only written when the preferences hold one; otherwise the annotation
        // keeps whatever creator it already had.
        annotationPreferences.annotationCreator?.let { annotation.creator = it }
        annotation.internal.variant = activeVariant
    }

    fun showAnnotationEditor(annotation: Annotation) = annotationEditorController.showAnnotationEditor(annotation, false)

    override fun getConfiguration(): PdfConfiguration = fragment.configuration

    /**
     * The event dispatcher doubles as the annotation manager, so listeners registered there also
     * receive this mode's entered, changed, settings and exited events.
     */
    override fun getAnnotationManager(): AnnotationManager = annotationEventDispatcher

    override fun getActiveAnnotationTool(): AnnotationTool? = activeTool

    override fun getActiveAnnotationToolVariant(): AnnotationToolVariant = activeVariant

    override fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController) {
        inspectorController = annotationInspectorController
    }

    override fun unbindAnnotationInspectorController() {
        inspectorController = null
    }

    override fun toggleAnnotationInspector() {
        inspectorController?.toggleAnnotationInspector(true)
    }

    /** A changed style applies to the annotations created from now on; the listeners hear of it. */
    private fun onSettingsChanged() = annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)

    override fun getColor() = currentColor

    /**
     * Each setter stores the value and notifies the listeners even when it equals the current one.
     * None of them writes back to the preferences manager, so a choice lasts only until
     * setActiveTool reloads the tool's values.
     */
    override fun setColor(color: Int) {
        currentColor = color
        onSettingsChanged()
    }

    override fun getFillColor() = currentFillColor

    override fun setFillColor(color: Int) {
        currentFillColor = color
        onSettingsChanged()
    }

    override fun getOutlineColor() = currentOutlineColor

    override fun setOutlineColor(color: Int) {
        currentOutlineColor = color
        onSettingsChanged()
    }

    override fun getThickness() = currentThickness

    override fun setThickness(thickness: Float) {
        currentThickness = thickness
        onSettingsChanged()
    }

    override fun getTextSize() = currentTextSize

    override fun setTextSize(textSize: Float) {
        currentTextSize = textSize
        onSettingsChanged()
    }

    override fun getAlpha() = currentAlpha

    override fun setAlpha(alpha: Float) {
        currentAlpha = alpha
        onSettingsChanged()
    }

    override fun getBorderStylePreset() = currentBorderStylePreset

    override fun setBorderStylePreset(borderStylePreset: BorderStylePreset) {
        currentBorderStylePreset = borderStylePreset
        onSettingsChanged()
    }

    override fun getFont() = currentFont

    /**
     * The font starts from the constructor argument and setActiveTool never reloads it, so it
     * stays until this setter changes it.
     */
    override fun setFont(font: Font) {
        currentFont = font
        onSettingsChanged()
    }

    override fun getLineEnds() = currentLineEnds

    override fun setLineEnds(start: LineEndType, end: LineEndType) {
        currentLineEnds = Pair(start, end)
        onSettingsChanged()
    }

    override fun getOverlayText() = currentOverlayText

    override fun setOverlayText(overlayText: String) {
        currentOverlayText = overlayText
        onSettingsChanged()
    }

    override fun getRepeatOverlayText() = currentRepeatOverlayText

    override fun setRepeatOverlayText(repeatOverlayText: Boolean) {
        currentRepeatOverlayText = repeatOverlayText
        onSettingsChanged()
    }

    override fun getMeasurementValueConfiguration() = currentMeasurementValueConfiguration

    override fun setMeasurementValueConfiguration(measurementValueConfiguration: MeasurementValueConfiguration) {
        currentMeasurementValueConfiguration = measurementValueConfiguration
        onSettingsChanged()
    }
}
