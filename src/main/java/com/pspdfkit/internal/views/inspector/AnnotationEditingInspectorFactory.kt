/*
 * Builds property pickers for a selection of annotations being edited and routes each pick to
 * every selected annotation. getInspectorViews keeps only the properties that all the selected
 * annotations' tools support and seeds each picker from the first annotation. It wraps each change
 * in a recording span on the controller and saves only when some applier reports a change. For a
 * single annotation it adds z-order buttons, whose enabled state
 * checkZIndexReorderingButtonsEnabled sets from the annotation's place in its page's list, using
 * the picker stored by the last createZIndexPicker call.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlin.jvm.internal.Ref

/**
 * Builds the inspector of the selected annotations in the editing mode. Its pickers change the annotations through
 * the appliers ([FontSetter], [ThicknessSetter], ...), which reach the fragment through [controller].
 */
class AnnotationEditingInspectorFactory(public override val controller: AnnotationEditingController) : AnnotationInspectorFactoryBase(controller) {
    /**
     * Holds whatever the last createZIndexPicker produced after the provider check; while it is
     * null, checkZIndexReorderingButtonsEnabled does nothing.
     */
    private var zIndexPicker: ZIndexInspectorView? = null

    /**
     * The pickers of the selected annotations, in the creation inspector's order: those that the configuration of every
     * annotation's tool supports, set to the first annotation's values. A pick applies its value to each annotation
     * through its applier, and the change is saved and recorded for undo.
     */
    fun getInspectorViews(annotations: List<Annotation>): List<PropertyInspectorView> {
        // An empty selection yields no pickers; otherwise the first annotation supplies every
        // picker's starting value.
        val annotation = annotations.firstOrNull() ?: return emptyList()
        val tools = annotations.map { PresentationUtils.getAnnotationToolForAnnotation(it) }
        val tool = tools.first()
        // A property is offered only if every selected tool supports it; e.g. one unsupported tool
        // among three removes the picker for all three.
        fun supports(property: AnnotationProperty) = tools.all { annotationConfiguration.isAnnotationPropertySupported(it.first, it.second, property) }
        // The configuration is read from the first tool alone, and it is null when the property is
        // unsupported.
        fun <T : Any> configuration(property: AnnotationProperty, type: Class<T>): T? =
            if (supports(property)) annotationConfiguration.get(tool.first, tool.second, type) else null
        // Every picker's change goes through applyToAnnotations with this same selection list.
        val apply = { applier: (Annotation) -> Boolean -> applyToAnnotations(annotations, applier) }
        val inspectorViews = ArrayList<PropertyInspectorView>()
        val addPicker = AddPickerFunction(inspectorViews)
        // The pickers capture this selection, so they keep acting on it until they are built
        // again.
        addPicker(createFontPicker(configuration(AnnotationProperty.FONT, AnnotationFontConfiguration::class.java), PresentationUtils.getAnnotationFont(annotation)) {
            apply(FontSetter(it, this))
        })
        addPicker(createOverlayTextPicker(configuration(AnnotationProperty.OVERLAY_TEXT, AnnotationOverlayTextConfiguration::class.java), PresentationUtils.getAnnotationOverlayText(annotation)) { _, text ->
            apply(OverlayTextSetter(text))
        })
        addPicker(createRepeatOverlayTextPicker(configuration(AnnotationProperty.REPEAT_OVERLAY_TEXT, AnnotationOverlayTextConfiguration::class.java), PresentationUtils.getAnnotationRepeatOverlayText(annotation)) { _, repeat ->
            apply(RepeatOverlayTextSetter(repeat))
        })
        addPicker(createForegroundColorPicker(configuration(AnnotationProperty.COLOR, AnnotationColorConfiguration::class.java), annotation.color, supports(AnnotationProperty.TEXT_SIZE)) { _, color ->
            apply(ForegroundColorSetter(color))
        })
        addPicker(createOutlineColorPicker(configuration(AnnotationProperty.OUTLINE_COLOR, AnnotationOutlineColorConfiguration::class.java), PresentationUtils.getAnnotationOutlineColor(annotation)) { _, color ->
            apply(OutlineColorSetter(color))
        })
        addPicker(createFillColorPicker(configuration(AnnotationProperty.FILL_COLOR, AnnotationFillColorConfiguration::class.java), annotation.fillColor) { _, color ->
            apply(FillColorSetter(color))
        })
        addPicker(createThicknessPicker(configuration(AnnotationProperty.THICKNESS, AnnotationThicknessConfiguration::class.java), PresentationUtils.getAnnotationThickness(annotation).toFloat()) { _, thickness ->
            apply(ThicknessSetter(thickness, this))
        })
        addPicker(createTextSizePicker(configuration(AnnotationProperty.TEXT_SIZE, AnnotationTextSizeConfiguration::class.java), PresentationUtils.getAnnotationTextSize(annotation).toFloat()) { _, size ->
            apply(TextSizeSetter(size, this))
        })
        // An empty dash array becomes null, so the preset carries a dash pattern only when the
        // annotation has one.
        val borderStyle = BorderStylePreset(annotation.borderStyle, annotation.borderEffect, annotation.borderEffectIntensity, annotation.borderDashArray.takeIf { it.isNotEmpty() })
        // The three border appliers are joined with the non-short-circuiting and, so all three run
        // on each annotation whatever the earlier ones return.
        addPicker(createBorderStylePicker(configuration(AnnotationProperty.BORDER_STYLE, AnnotationBorderStyleConfiguration::class.java), borderStyle) { _, preset ->
            apply { BorderStyleApplier(preset)(it) and BorderEffectApplier(preset)(it) and BorderDashApplier(preset)(it) }
        })
        val lineEnds = PresentationUtils.getLineEnds(annotation)
        val lineEndsConfiguration = configuration(AnnotationProperty.LINE_ENDS, AnnotationLineEndsConfiguration::class.java)
        // The line-end pickers need both the annotation's line ends and a supported configuration;
        // otherwise neither picker is added.
        if (lineEnds != null && lineEndsConfiguration != null) {
            // A callout has a line end at its start only.
            val hasEnd = annotation.type != AnnotationType.FREETEXT
            // With only one end, the start picker carries the line-end label; e.g. a free-text
            // annotation gets a single picker labelled as the line end.
            val startLabel = LocalizationUtils.getString(context, if (hasEnd) R.string.pspdf__picker_line_start else R.string.pspdf__picker_line_end)
            addPicker(createLineEndPicker(lineEndsConfiguration, lineEnds.first, startLabel, hasEnd) { _, lineEnd ->
                apply(StartLineEndSetter(lineEnd, Ref.ObjectRef()))
            })
            if (hasEnd) {
                addPicker(createLineEndPicker(lineEndsConfiguration, lineEnds.second, LocalizationUtils.getString(context, R.string.pspdf__picker_line_end), false) { _, lineEnd ->
                    apply(EndLineEndSetter(lineEnd, Ref.ObjectRef()))
                })
            }
        }
        addPicker(createLineEndFillColorPicker(configuration(AnnotationProperty.LINE_ENDS_FILL_COLOR, AnnotationFillColorConfiguration::class.java), annotation.fillColor) { _, color ->
            apply(LineEndsFillColorSetter(color))
        })
        // The picked value is divided by 100 before it is applied, e.g. 50 becomes 0.5.
        addPicker(createAlphaPicker(configuration(AnnotationProperty.ANNOTATION_ALPHA, AnnotationAlphaConfiguration::class.java), annotation.alpha) { _, alpha ->
            apply(AlphaPickerFunction(alpha / 100f))
        })
        // Z-order buttons are added only when exactly one annotation is selected, since each move
        // targets one annotation's place.
        if (annotations.size == 1) {
            addPicker(createZIndexPicker(annotation))
        }
        return inspectorViews
    }

    /** Applies the change to each annotation as one undoable edit, then saves the annotations if it changed any. */
    private fun applyToAnnotations(annotations: List<Annotation>, applier: (Annotation) -> Boolean) {
        controller.startRecording()
        // The map runs the applier on every annotation before any result is checked, so a false
        // from one does not stop the rest.
        val changed = annotations.map(applier).any { it }
        controller.stopRecording()
        if (changed) {
            controller.saveCurrentlySelectedAnnotations()
        }
    }

    /**
     * The z-order buttons of the annotation when its configuration enables z-order editing: each move reorders it
     * among its page's annotations, and [ZIndexPickerObserver] records the move for undo.
     */
    fun createZIndexPicker(annotation: Annotation): ZIndexInspectorView? {
        // Without a loaded document there is no provider, so no picker is built and zIndexPicker
        // keeps its old value.
        val provider = controller.fragment.document?.annotationProvider ?: return null
        val picker = createZIndexPicker(annotationConfiguration.get(annotation.type, AnnotationConfiguration::class.java)) { _, move ->
            val zIndex = provider.getZIndex(annotation)
            // Targets are indices in the page's annotation list: e.g. with 5 annotations, TO_FRONT
            // aims at 4, and BACKWARD from 2 aims at 1.
            val target = when (move) {
                ZIndexInspectorView.Move.TO_BACK -> 0
                ZIndexInspectorView.Move.BACKWARD -> zIndex - 1
                ZIndexInspectorView.Move.FORWARD -> zIndex + 1
                ZIndexInspectorView.Move.TO_FRONT -> provider.getAnnotations(annotation.pageIndex).size - 1
            }
            // The move runs asynchronously; the observer receives the index from before the move
            // along with the provider, and its callbacks run on the main thread.
            provider.moveAnnotationAsync(annotation, target)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ZIndexPickerObserver(this, annotation, zIndex, provider))
        }
        zIndexPicker = picker
        // Sets the buttons from the current place right away, before any move.
        checkZIndexReorderingButtonsEnabled(annotation)
        return picker
    }

    /** Leaves enabled only the moves the annotation's place allows: none backward at the back, none forward at the front. */
    fun checkZIndexReorderingButtonsEnabled(annotation: Annotation) {
        // Does nothing before a picker exists or while there is no document.
        val picker = zIndexPicker ?: return
        val provider = controller.fragment.document?.annotationProvider ?: return
        val zIndex = provider.getZIndex(annotation)
        // E.g. with 3 annotations on the page, index 0 disables backward only, index 2 disables
        // forward only, and a lone annotation disables both.
        picker.setMovesEnabled(backward = zIndex > 0, forward = zIndex < provider.getAnnotations(annotation.pageIndex).size - 1)
    }
}
