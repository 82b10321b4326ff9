/*
 * Builds the inspector views shown while a new annotation is being created with a given tool and
 * variant. For each property it asks the annotation configuration whether that tool and variant
 * support it; each tool/variant overload returns null when unsupported, and otherwise hands the
 * matching configuration object to the builder overload. getInspectorViews puts a preview first,
 * then the pickers in a fixed order, dropping the nulls. Most picker listeners write the picked
 * value to annotationPreferences for that tool and variant, and then to the controller, so the
 * choice is both remembered and applied. hasInspectorViews answers the yes/no question by scanning
 * properties without building any view.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.measurements.TheSelectedMeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.helpers.isMeasurementTool
import com.pspdfkit.internal.ui.inspector.InspectorViewDivider
import com.pspdfkit.internal.ui.inspector.InspectorViewSpacer
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.EraserPreviewInspectorView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.RedactionAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.TextInputInspectorView
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The controller is narrowed to AnnotationCreationController so the listeners built here can read
 * the current creation values and call its setters.
 */
class AnnotationCreationInspectorFactory(override val controller: AnnotationCreationController) : AnnotationInspectorFactoryBase(controller) {
    /**
     * Like the other tool/variant overloads below, this returns null when the property is
     * unsupported, and getInspectorViews treats null as "add nothing". Otherwise it calls the
     * overload that takes the configuration object.
     */
    private fun createAlphaPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, alpha: Float, sliderPickerListener: SliderPickerInspectorView.SliderPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.ANNOTATION_ALPHA)) {
            null
        } else {
            createAlphaPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationAlphaConfiguration::class.java), alpha, sliderPickerListener)
        }
    }

    /**
     * Returns null unless BORDER_STYLE is supported. The preset passed in only seeds the picker;
     * the listener that stores the pick is supplied by the caller.
     */
    private fun createBorderStylePicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, borderStylePreset: BorderStylePreset, borderStylePickerListener: BorderStylePickerInspectorView.BorderStylePickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.BORDER_STYLE)) {
            null
        } else {
            createBorderStylePicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationBorderStyleConfiguration::class.java), borderStylePreset, borderStylePickerListener)
        }
    }

    /**
     * Gated by the same COLOR property as createForegroundColorPicker, so both overloads return
     * null or non-null together. getInspectorViews uses this detailed variant only when the plain
     * foreground picker would be the only view in the list.
     */
    private fun createDetailedForegroundColorPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, color: Int, colorPickerListener: ColorPickerInspectorView.ColorPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.COLOR)) {
            null
        } else {
            createDetailedForegroundColorPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationColorConfiguration::class.java), color, colorPickerListener)
        }
    }

    /**
     * Returns null unless FILL_COLOR is supported. This picker and the line end fill color picker
     * both end up writing the same fill color through their listeners.
     */
    private fun createFillColorPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, color: Int, colorPickerListener: ColorPickerInspectorView.ColorPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.FILL_COLOR)) {
            null
        } else {
            createFillColorPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFillColorConfiguration::class.java), color, colorPickerListener)
        }
    }

    /**
     * Returns null unless FONT is supported; the font passed in is the controller's current font
     * and only seeds the picker.
     */
    private fun createFontPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, font: Font, fontPickerListener: FontPickerInspectorView.FontPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.FONT)) {
            null
        } else {
            createFontPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFontConfiguration::class.java), font, fontPickerListener)
        }
    }

    private fun createForegroundColorPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, color: Int, colorPickerListener: ColorPickerInspectorView.ColorPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.COLOR)) {
            null
        } else {
            // Along with the color configuration, the builder also receives whether TEXT_SIZE is
            // supported for this tool and variant, worked out here because the builder has no tool
            // or variant.
            createForegroundColorPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationColorConfiguration::class.java), color, annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.TEXT_SIZE), colorPickerListener)
        }
    }

    /**
     * The gate is LINE_ENDS_FILL_COLOR, but the configuration read is the general
     * AnnotationFillColorConfiguration. That means the limits come from the fill color settings
     * even though the picker is shown as the line end fill.
     */
    private fun createLineEndFillColorPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, color: Int, colorPickerListener: ColorPickerInspectorView.ColorPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.LINE_ENDS_FILL_COLOR)) {
            null
        } else {
            createLineEndFillColorPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFillColorConfiguration::class.java), color, colorPickerListener)
        }
    }

    /**
     * Here isStartLineEnd picks the start or end label and is passed to the builder. isStartLineEnd
     * and isCalloutLineEnd together decide which end of the pair a pick changes. The listener is
     * built here, not passed in, because it must rebuild the whole pair.
     */
    private fun createLineEndPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, lineEndType: LineEndType, isStartLineEnd: Boolean, isCalloutLineEnd: Boolean): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.LINE_ENDS)) {
            return null
        }
        // Fetched only after the LINE_ENDS check, so the builder always gets the configuration for
        // a supported property.
        val annotationLineEndsConfiguration = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationLineEndsConfiguration::class.java)
        val label = LocalizationUtils.getString(context, if (isStartLineEnd) R.string.pspdf__picker_line_start else R.string.pspdf__picker_line_end)
        // The first end is edited when exactly one of isStartLineEnd and isCalloutLineEnd is true,
        // otherwise the second. Both the preference and the controller are updated, and the
        // untouched end is re-read from the controller at pick time, so an edit to one end keeps
        // the other end's current value.
        return createLineEndPicker(annotationLineEndsConfiguration, lineEndType, label, isStartLineEnd) { _, pickedLineEndType ->
            if ((isStartLineEnd && !isCalloutLineEnd) || (!isStartLineEnd && isCalloutLineEnd)) {
                // Example: the ends are (NONE, OPEN_ARROW) and the start picker picks CIRCLE. The
                // second element is re-read here as OPEN_ARROW, so both the preference and the
                // controller become (CIRCLE, OPEN_ARROW).
                annotationPreferences.setLineEnds(annotationTool, annotationToolVariant, pickedLineEndType, controller.getLineEnds().second)
                controller.setLineEnds(pickedLineEndType, controller.getLineEnds().second)
            } else {
                // Mirrors the branch above. The first end is re-read from the controller when the
                // pick happens, not taken from when the picker was built, so an earlier edit made
                // with the other picker is kept.
                annotationPreferences.setLineEnds(annotationTool, annotationToolVariant, controller.getLineEnds().first, pickedLineEndType)
                controller.setLineEnds(controller.getLineEnds().first, pickedLineEndType)
            }
        }
    }

    private fun createOutlineColorPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, color: Int, colorPickerListener: ColorPickerInspectorView.ColorPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.OUTLINE_COLOR)) {
            null
        } else {
            createOutlineColorPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOutlineColorConfiguration::class.java), color, colorPickerListener)
        }
    }

    /**
     * Returns null unless OVERLAY_TEXT is supported; the current overlay text seeds the text
     * input.
     */
    private fun createOverlayTextPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, overlayText: String, textInputListener: TextInputInspectorView.TextInputListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.OVERLAY_TEXT)) {
            null
        } else {
            createOverlayTextPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOverlayTextConfiguration::class.java), overlayText, textInputListener)
        }
    }

    /**
     * Gated by REPEAT_OVERLAY_TEXT but configured from AnnotationOverlayTextConfiguration, the
     * same configuration type the overlay text picker uses.
     */
    private fun createRepeatOverlayTextPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, repeatOverlayText: Boolean, togglePickerListener: TogglePickerInspectorView.TogglePickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.REPEAT_OVERLAY_TEXT)) {
            null
        } else {
            createRepeatOverlayTextPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOverlayTextConfiguration::class.java), repeatOverlayText, togglePickerListener)
        }
    }

    /**
     * Returns null unless TEXT_SIZE is supported. The slider listener converts the value to Float
     * before storing it.
     */
    private fun createTextSizePicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, textSize: Float, sliderPickerListener: SliderPickerInspectorView.SliderPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.TEXT_SIZE)) {
            null
        } else {
            createTextSizePicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationTextSizeConfiguration::class.java), textSize, sliderPickerListener)
        }
    }

    /**
     * Returns null unless THICKNESS is supported. The eraser preview reads the same
     * AnnotationThicknessConfiguration on its own.
     */
    private fun createThicknessPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, thickness: Float, sliderPickerListener: SliderPickerInspectorView.SliderPickerListener): PropertyInspectorView? {
        return if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.THICKNESS)) {
            null
        } else {
            createThicknessPicker(annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationThicknessConfiguration::class.java), thickness, sliderPickerListener)
        }
    }

    /**
     * SIGNATURE and NOTE never get inspector views. Both public methods check this first, whatever
     * the configuration says about their properties.
     */
    private fun hasInspector(annotationTool: AnnotationTool): Boolean {
        return annotationTool != AnnotationTool.SIGNATURE && annotationTool != AnnotationTool.NOTE
    }

    /**
     * Shared by the plain and the detailed foreground color pickers, so a pick from either is
     * stored the same way: preference first, then controller.
     */
    private fun onForegroundColorPicked(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, color: Int) {
        annotationPreferences.setColor(annotationTool, annotationToolVariant, color)
        controller.color = color
    }

    /**
     * Returns a new mutable list every call. The order is: optional spacer, optional preview,
     * scale picker, optional divider, font, overlay text, repeat overlay text, color, outline,
     * fill, thickness, text size, border style, line ends, alpha. The list is empty when the tool
     * has no inspector, or when no preview applies and no property is supported.
     */
    fun getInspectorViews(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant): List<PropertyInspectorView> {
        if (!hasInspector(annotationTool)) {
            return emptyList()
        }
        val inspectorViews = ArrayList<PropertyInspectorView>()
        // Measurement tools get a spacer at the top and a divider after the scale picker. The
        // divider is added even when SCALE is unsupported.
        if (annotationTool.isMeasurementTool()) {
            inspectorViews.add(InspectorViewSpacer(context))
        }
        // A null configuration or a disabled preview means no preview view is added; the pickers
        // still follow.
        val annotationPreviewConfiguration = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationPreviewConfiguration::class.java)
        // Only the shape preview uses annotationType; the other previews take just the context and
        // controller.
        val annotationType: AnnotationType = annotationTool.toAnnotationType()
        if (annotationPreviewConfiguration != null && annotationPreviewConfiguration.isPreviewEnabled) {
            when (annotationTool) {
                AnnotationTool.FREETEXT -> inspectorViews.add(FreeTextAnnotationPreviewInspectorView(context, controller))
                AnnotationTool.INK, AnnotationTool.MAGIC_INK -> inspectorViews.add(InkAnnotationPreviewInspectorView(context, controller))
                AnnotationTool.LINE, AnnotationTool.SQUARE, AnnotationTool.CIRCLE, AnnotationTool.POLYGON, AnnotationTool.POLYLINE -> inspectorViews.add(ShapeAnnotationPreviewInspectorView(context, annotationType, controller))
                AnnotationTool.REDACTION -> inspectorViews.add(RedactionAnnotationPreviewInspectorView(context, controller))
                // The eraser preview needs the thickness configuration. If that is null, no
                // preview is added even though previews are enabled.
                AnnotationTool.ERASER -> {
                    val annotationThicknessConfiguration = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationThicknessConfiguration::class.java)
                    if (annotationThicknessConfiguration != null) {
                        inspectorViews.add(EraserPreviewInspectorView(context, controller, annotationThicknessConfiguration))
                    }
                }
                else -> {}
            }
        }
        // Adds the picker only if the property is supported (picker is non-null).
        val addPicker = { view: PropertyInspectorView? ->
            if (view != null) {
                inspectorViews.add(view)
            }
        }
        // SCALE is checked here rather than in a tool/variant overload because
        // createScaleSelectionPicker takes no tool or variant. It is seeded with the globally
        // selected measurement value configuration.
        if (annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.SCALE)) {
            addPicker(createScaleSelectionPicker(TheSelectedMeasurementValueConfiguration.getSelected()) { measurementValueConfiguration ->
                controller.setMeasurementValueConfiguration(measurementValueConfiguration ?: MeasurementValueConfiguration.defaultConfiguration())
            })
        }
        if (annotationTool.isMeasurementTool()) {
            inspectorViews.add(InspectorViewDivider(context))
        }
        addPicker(createFontPicker(annotationTool, annotationToolVariant, controller.getFont()) { selectedFont ->
            annotationPreferences.setFont(annotationTool, annotationToolVariant, selectedFont)
            controller.setFont(selectedFont)
        })
        addPicker(createOverlayTextPicker(annotationTool, annotationToolVariant, controller.getOverlayText()) { _, value ->
            annotationPreferences.setOverlayText(annotationTool, annotationToolVariant, value)
            controller.setOverlayText(value)
        })
        addPicker(createRepeatOverlayTextPicker(annotationTool, annotationToolVariant, controller.getRepeatOverlayText()) { _, repeatOverlayText ->
            annotationPreferences.setRepeatOverlayText(annotationTool, annotationToolVariant, repeatOverlayText)
            controller.setRepeatOverlayText(repeatOverlayText)
        })
        // Kept in a variable instead of going through addPicker, so the later single-view
        // replacement knows whether a plain foreground picker was added.
        val foregroundColorPicker = createForegroundColorPicker(annotationTool, annotationToolVariant, controller.getColor()) { _, color ->
            onForegroundColorPicked(annotationTool, annotationToolVariant, color)
        }
        val hasForegroundColorPicker = if (foregroundColorPicker != null) {
            inspectorViews.add(foregroundColorPicker)
            true
        } else {
            false
        }
        addPicker(createOutlineColorPicker(annotationTool, annotationToolVariant, controller.getOutlineColor()) { _, color ->
            annotationPreferences.setOutlineColor(annotationTool, annotationToolVariant, color)
            controller.setOutlineColor(color)
        })
        addPicker(createFillColorPicker(annotationTool, annotationToolVariant, controller.getFillColor()) { _, color ->
            annotationPreferences.setFillColor(annotationTool, annotationToolVariant, color)
            controller.setFillColor(color)
        })
        addPicker(createThicknessPicker(annotationTool, annotationToolVariant, controller.getThickness()) { _, value ->
            val thickness = value.toFloat()
            annotationPreferences.setThickness(annotationTool, annotationToolVariant, thickness)
            controller.setThickness(thickness)
        })
        addPicker(createTextSizePicker(annotationTool, annotationToolVariant, controller.getTextSize()) { _, value ->
            val textSize = value.toFloat()
            annotationPreferences.setTextSize(annotationTool, annotationToolVariant, textSize)
            controller.setTextSize(textSize)
        })
        addPicker(createBorderStylePicker(annotationTool, annotationToolVariant, controller.getBorderStylePreset()) { _, borderStylePreset ->
            annotationPreferences.setBorderStylePreset(annotationTool, annotationToolVariant, borderStylePreset)
            controller.setBorderStylePreset(borderStylePreset)
        })
        // Line end pickers, chosen by tool: one picker, or both ends plus their fill color.
        when (annotationTool) {
            // This single picker passes isStartLineEnd=false, so it gets the "line end" label, but
            // isCalloutLineEnd=true routes its edits to the first element of the line ends pair.
            // That matches the value it is seeded with, getLineEnds().first.
            AnnotationTool.FREETEXT_CALLOUT -> addPicker(createLineEndPicker(annotationTool, annotationToolVariant, controller.getLineEnds().first, false, true))
            // These tools get a start picker (isStartLineEnd=true, isCalloutLineEnd=false, edits
            // first), an end picker (both false, edits second) and a line end fill color picker.
            // Each is still dropped if its property is unsupported.
            AnnotationTool.LINE, AnnotationTool.POLYLINE, AnnotationTool.MEASUREMENT_DISTANCE, AnnotationTool.MEASUREMENT_PERIMETER -> {
                // Each picker is seeded with the end it edits: first for the start picker, second
                // for the end picker. That matches how createLineEndPicker routes (true, false) to
                // first and (false, false) to second.
                addPicker(createLineEndPicker(annotationTool, annotationToolVariant, controller.getLineEnds().first, true, false))
                addPicker(createLineEndPicker(annotationTool, annotationToolVariant, controller.getLineEnds().second, false, false))
                // The listener writes the ordinary fill color, the same value the fill color
                // picker edits. Both pickers are seeded from getFillColor, so one tool can show
                // two pickers bound to one value.
                addPicker(createLineEndFillColorPicker(annotationTool, annotationToolVariant, controller.getFillColor()) { _, color ->
                    annotationPreferences.setFillColor(annotationTool, annotationToolVariant, color)
                    controller.setFillColor(color)
                })
            }
            else -> {}
        }
        // A lone foreground color picker is replaced by the detailed one.
        if (hasForegroundColorPicker && inspectorViews.size == 1) {
            val detailedForegroundColorPicker = createDetailedForegroundColorPicker(annotationTool, annotationToolVariant, controller.getColor()) { _, color ->
                onForegroundColorPicked(annotationTool, annotationToolVariant, color)
            }
            // If the detailed picker came back null, the plain picker stays in the list.
            if (detailedForegroundColorPicker != null) {
                // With a size of 1 and a plain picker added, the list holds only that picker, so
                // clearing it removes nothing else.
                inspectorViews.clear()
                inspectorViews.add(detailedForegroundColorPicker)
            }
        }
        // Alpha is always last, after any replacement, so a tool reduced to a detailed color
        // picker still gets its alpha slider.
        addPicker(createAlphaPicker(annotationTool, annotationToolVariant, controller.getAlpha()) { _, value ->
            val alpha = value / 100.0f
            annotationPreferences.setAlpha(annotationTool, annotationToolVariant, alpha)
            controller.setAlpha(alpha)
        })
        return inspectorViews
    }

    /**
     * Builds no views. It returns true on the first property that the inspector can present (per
     * PresentationUtils) and that the configuration supports for this tool and variant. Previews,
     * spacers and dividers are not considered.
     */
    fun hasInspectorViews(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant): Boolean {
        if (!hasInspector(annotationTool)) {
            return false
        }
        // All properties are scanned in enum order, and the loop ends at the first match. For
        // SIGNATURE and NOTE the loop never runs because of the check above.
        for (annotationProperty in AnnotationProperty.values()) {
            if (PresentationUtils.isSupportedByAnnotationInspector(annotationProperty) && annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, annotationProperty)) {
                return true
            }
        }
        return false
    }
}
