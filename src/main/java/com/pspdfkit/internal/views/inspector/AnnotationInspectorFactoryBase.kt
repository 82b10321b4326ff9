/*
 * Builds the property inspector views that edit an annotation's opacity, colors, line style, font,
 * text size, thickness, line ends, overlay text, z-order and measurement scale and precision. The
 * context, configuration registry, preferences and measurement editor are read through getters on
 * the controller's fragment, so each call sees the fragment's current state. Most builders take an
 * optional configuration and return null when it is missing or offers nothing to pick, so the
 * property can be left out. Otherwise they create the view, attach the caller's listener and set a
 * fixed view id. Each color builder first demands fully opaque colors, and all but the detailed
 * foreground one then wrap a custom or preset detail view.
 */
package com.pspdfkit.internal.views.inspector

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import com.pspdfkit.annotations.measurements.ScaleAndPrecision
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView.BorderStylePickerListener
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView.ColorPickerListener
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView.FontPickerListener
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView.LineEndTypePickerListener
import com.pspdfkit.ui.inspector.views.MeasurementValueConfigurationPickerListener
import com.pspdfkit.ui.inspector.views.PrecisionPickerInspectorView
import com.pspdfkit.ui.inspector.views.PrecisionPickerInspectorView.PrecisionPickerListener
import com.pspdfkit.ui.inspector.views.ScaleCalibrationPickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleCalibrationPickerInspectorView.CalibrationPickerListener
import com.pspdfkit.ui.inspector.views.ScaleNameInspectorView
import com.pspdfkit.ui.inspector.views.ScaleNameInspectorView.NameChangeListener
import com.pspdfkit.ui.inspector.views.ScalePickerInspectorView
import com.pspdfkit.ui.inspector.views.ScalePickerInspectorView.ScalePickerListener
import com.pspdfkit.ui.inspector.views.ScaleSelectPickerInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView.SliderPickerListener
import com.pspdfkit.ui.inspector.views.SwitchInspectorView
import com.pspdfkit.ui.inspector.views.SwitchInspectorView.SwitchListener
import com.pspdfkit.ui.inspector.views.TextInputInspectorView
import com.pspdfkit.ui.inspector.views.TextInputInspectorView.TextInputListener
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView.TogglePickerListener
import com.pspdfkit.ui.inspector.views.UnitsPickerInspectorView
import com.pspdfkit.ui.inspector.views.UnitsPickerInspectorView.UnitPickerListener
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView.ZIndexChangeListener
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController

/**
 * Abstract base whose only state is the controller, declared open so a subclass may override it
 * and every getter below then reads through the override. Since nothing else is stored, the
 * builders can be called in any order and any number of times, and each call creates a new view.
 */
abstract class AnnotationInspectorFactoryBase
public constructor(protected open val controller: FragmentSpecialModeController) {

    // Re-read from the fragment on every access rather than cached, so a changed registry is seen
    // by the next builder call.
    protected val annotationConfiguration: AnnotationConfigurationRegistry
        get() = controller.fragment.annotationConfiguration

    protected val annotationPreferences: AnnotationPreferencesManager
        get() = controller.fragment.annotationPreferences

    // Fragment.requireContext throws when the fragment has no context, so the builders that use
    // this getter must only be called while the fragment is attached.
    protected val context: Context
        get() = controller.fragment.requireContext()

    // Public and nullable. A null editor makes findMeasurementValueConfiguration skip its lookup,
    // and it is passed to ScaleSelectPickerInspectorView exactly as it is.
    val measurementValueConfigurationEditor: MeasurementValueConfigurationEditor?
        get() = controller.fragment.getMeasurementValueConfigurationEditor()

    protected fun createAlphaPicker(
        annotationAlphaConfiguration: AnnotationAlphaConfiguration?,
        initialValue: Float,
        alphaChangeListener: SliderPickerListener?
    ): PropertyInspectorView? {
        // Equal bounds still pass and give a slider with one position; only a maximum below the
        // minimum yields no picker.
        if (annotationAlphaConfiguration == null || annotationAlphaConfiguration.maxAlpha < annotationAlphaConfiguration.minAlpha) {
            return null
        }
        val context = context
        val title = LocalizationUtils.getString(context, R.string.pspdf__picker_opacity)
        // Alpha fractions become whole percent by multiplying by 100 and truncating: min 0.1, max
        // 1.0 and initial 0.5 give a 10 to 100 slider starting at 50. In the format pattern the
        // value is followed by a literal percent sign.
        val sliderPickerInspectorView = SliderPickerInspectorView(
            context,
            title,
            "%1\$s %%",
            (annotationAlphaConfiguration.minAlpha * 100.0f).toInt(),
            (annotationAlphaConfiguration.maxAlpha * 100.0f).toInt(),
            (initialValue * 100.0f).toInt(),
            alphaChangeListener
        )
        sliderPickerInspectorView.id = R.id.pspdf__annotation_inspector_view_alpha_picker
        return sliderPickerInspectorView
    }

    protected fun createBorderStylePicker(
        annotationBorderStyleConfiguration: AnnotationBorderStyleConfiguration?,
        defaultBorderStylePreset: BorderStylePreset,
        listener: BorderStylePickerListener?
    ): PropertyInspectorView? {
        // An empty preset list returns null, which also keeps the first() call below from
        // throwing.
        if (annotationBorderStyleConfiguration == null || annotationBorderStyleConfiguration.borderStylePresets.isEmpty()) {
            return null
        }
        val borderStylePresets: List<BorderStylePreset> = annotationBorderStyleConfiguration.borderStylePresets
        // Falls back to the first configured preset when the default is not among them: presets
        // [A, B] with default C select A.
        val selectedPreset = borderStylePresets.find { preset ->
            preset == defaultBorderStylePreset
        } ?: borderStylePresets.first()
        val context = context
        val title = LocalizationUtils.getString(context, R.string.pspdf__picker_line_style)
        val borderStylePickerInspectorView = BorderStylePickerInspectorView(
            context,
            title,
            borderStylePresets,
            selectedPreset,
            listener
        )
        borderStylePickerInspectorView.id = R.id.pspdf__annotation_inspector_view_border_style_picker
        return borderStylePickerInspectorView
    }

    // Returns the preset detail view itself with no titled wrapper, and ignores whether the
    // configuration enables a custom color picker. It uses the same view id as
    // createForegroundColorPicker.
    protected fun createDetailedForegroundColorPicker(
        annotationColorConfiguration: AnnotationColorConfiguration?,
        initialColor: Int,
        listener: ColorPickerListener
    ): PropertyInspectorView? {
        if (annotationColorConfiguration == null || !hasColors(annotationColorConfiguration.availableColors)) {
            return null
        }
        // Runs before any view is built, so transparent colors fail with IllegalArgumentException
        // rather than yielding a partly built view.
        checkColorsAreFullyOpaque(initialColor, annotationColorConfiguration.availableColors)
        val context = context
        val detailView = ColorPickerInspectorDetailView(
            context,
            annotationColorConfiguration.availableColors,
            initialColor,
            false
        )
        detailView.setOnColorPickedListener(listener)
        detailView.id = R.id.pspdf__annotation_inspector_view_foreground_color_picker
        return detailView
    }

    // Same null and opacity checks as the other color builders. The detail view is chosen by the
    // configuration's custom color picker flag, and the fill color list serves as both the inline
    // choices and the detail view's choices.
    protected fun createFillColorPicker(
        fillColorConfiguration: AnnotationFillColorConfiguration?,
        initialValue: Int,
        fillColorListener: ColorPickerListener?
    ): PropertyInspectorView? {
        if (fillColorConfiguration == null || !hasColors(fillColorConfiguration.availableFillColors)) {
            return null
        }
        checkColorsAreFullyOpaque(initialValue, fillColorConfiguration.availableFillColors)
        val context = context
        return ColorPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__edit_menu_fill_color),
            fillColorConfiguration.availableFillColors,
            initialValue,
            createColorPickerDetailView(
                fillColorConfiguration.customColorPickerEnabled(),
                fillColorConfiguration.availableFillColors,
                initialValue
            ),
            fillColorListener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_fill_color_picker
        }
    }

    // A null or empty font list returns null; otherwise a null initial font is replaced by the
    // configuration's default font before the view is built.
    protected fun createFontPicker(
        fontConfiguration: AnnotationFontConfiguration?,
        initialValue: Font?,
        listener: FontPickerListener
    ): PropertyInspectorView? {
        var initialFont = initialValue
        if (fontConfiguration == null || fontConfiguration.availableFonts.isEmpty()) {
            return null
        }
        if (initialFont == null) {
            initialFont = fontConfiguration.defaultFont
        }
        val context = context
        val fontPickerInspectorView = FontPickerInspectorView(
            context,
            fontConfiguration.availableFonts,
            initialFont,
            listener
        )
        fontPickerInspectorView.id = R.id.pspdf__annotation_inspector_view_font_picker
        return fontPickerInspectorView
    }

    // The title switches on hasText between the text color and plain color strings. The colors,
    // the opacity check and the detail view handling match the fill picker.
    protected fun createForegroundColorPicker(
        annotationColorConfiguration: AnnotationColorConfiguration?,
        initialColor: Int,
        hasText: Boolean,
        foregroundColorPickedListener: ColorPickerListener?
    ): PropertyInspectorView? {
        if (annotationColorConfiguration == null || !hasColors(annotationColorConfiguration.availableColors)) {
            return null
        }
        checkColorsAreFullyOpaque(initialColor, annotationColorConfiguration.availableColors)
        val title: String
        if (hasText) {
            title = LocalizationUtils.getString(context, R.string.pspdf__edit_menu_text_color)
        } else {
            title = LocalizationUtils.getString(context, R.string.pspdf__edit_menu_color)
        }
        return ColorPickerInspectorView(
            context,
            title,
            annotationColorConfiguration.availableColors,
            initialColor,
            createColorPickerDetailView(
                annotationColorConfiguration.customColorPickerEnabled(),
                annotationColorConfiguration.availableColors,
                initialColor
            ),
            foregroundColorPickedListener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_foreground_color_picker
        }
    }

    // Draws its colors from the fill color configuration rather than a line-end-specific one, so
    // line-end fill offers the same colors as the fill picker.
    protected fun createLineEndFillColorPicker(
        annotationFillColorConfiguration: AnnotationFillColorConfiguration?,
        initialColor: Int,
        lineEndFillColorPickedListener: ColorPickerListener?
    ): PropertyInspectorView? {
        if (annotationFillColorConfiguration == null || !hasColors(annotationFillColorConfiguration.availableFillColors)) {
            return null
        }
        checkColorsAreFullyOpaque(initialColor, annotationFillColorConfiguration.availableFillColors)
        val context = context
        return ColorPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_line_ends_fill_color),
            annotationFillColorConfiguration.availableFillColors,
            initialColor,
            createColorPickerDetailView(
                annotationFillColorConfiguration.customColorPickerEnabled(),
                annotationFillColorConfiguration.availableFillColors,
                initialColor
            ),
            lineEndFillColorPickedListener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_line_end_fill_color_picker
        }
    }

    // The caller supplies the label and default type, and no check is made that the default is
    // among the available line ends.
    protected fun createLineEndPicker(
        annotationLineEndsConfiguration: AnnotationLineEndsConfiguration?,
        defaultType: LineEndType,
        label: String,
        isStartLineEndSelection: Boolean,
        listener: LineEndTypePickerListener?
    ): PropertyInspectorView? {
        if (annotationLineEndsConfiguration == null || annotationLineEndsConfiguration.availableLineEnds.isEmpty()) {
            return null
        }
        val context = context
        val view = LineEndTypePickerInspectorView(
            context,
            label,
            annotationLineEndsConfiguration.availableLineEnds,
            defaultType,
            isStartLineEndSelection,
            listener
        )
        // One builder serves both ends of a line; the start flag decides both the view's behaviour
        // and which of the two ids it gets, so both pickers can sit in one layout.
        view.id = if (isStartLineEndSelection) R.id.pspdf__annotation_inspector_view_line_start_picker else R.id.pspdf__annotation_inspector_view_line_end_picker
        return view
    }

    // Same flow as the fill picker, using the outline color list and the outline configuration's
    // custom picker flag.
    protected fun createOutlineColorPicker(
        annotationOutlineColorConfiguration: AnnotationOutlineColorConfiguration?,
        initialColor: Int,
        outlineColorPickedListener: ColorPickerListener?
    ): PropertyInspectorView? {
        if (annotationOutlineColorConfiguration == null || !hasColors(annotationOutlineColorConfiguration.availableOutlineColors)) {
            return null
        }
        checkColorsAreFullyOpaque(initialColor, annotationOutlineColorConfiguration.availableOutlineColors)
        val context = context
        val title = LocalizationUtils.getString(context, R.string.pspdf__edit_menu_outline_color)
        val availableOutlineColors = annotationOutlineColorConfiguration.availableOutlineColors
        val customColorPickerEnabled = annotationOutlineColorConfiguration.customColorPickerEnabled()
        val colorPickerInspectorView = ColorPickerInspectorView(
            context,
            title,
            availableOutlineColors,
            initialColor,
            createColorPickerDetailView(
                customColorPickerEnabled,
                annotationOutlineColorConfiguration.availableOutlineColors,
                initialColor
            ),
            outlineColorPickedListener
        )
        colorPickerInspectorView.id = R.id.pspdf__annotation_inspector_view_outline_color_picker
        return colorPickerInspectorView
    }

    // Only a missing configuration suppresses this picker; a null overlay text is shown as an
    // empty input.
    protected fun createOverlayTextPicker(
        overlayTextConfiguration: AnnotationOverlayTextConfiguration?,
        overlayText: String?,
        overlayTextChangeListener: TextInputListener?
    ): PropertyInspectorView? {
        if (overlayTextConfiguration == null) {
            return null
        }
        val context = context
        val view = TextInputInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__edit_menu_overlay_text),
            overlayText ?: "",
            overlayTextChangeListener
        )
        view.id = R.id.pspdf__annotation_inspector_view_overlay_text_picker
        return view
    }

    // Public and never null: unlike the configuration-driven builders there is no configuration to
    // check, so the view is always built.
    fun createPrecisionPicker(
        defaultPrecision: MeasurementPrecision,
        unitTo: Scale.UnitTo,
        precisionChangeListener: PrecisionPickerListener?
    ): PrecisionPickerInspectorView {
        val context = context
        val precisionPickerInspectorView = PrecisionPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_precision),
            defaultPrecision,
            unitTo,
            precisionChangeListener
        )
        precisionPickerInspectorView.id = R.id.pspdf__annotation_inspector_view_precision_picker
        return precisionPickerInspectorView
    }

    // Returns null only when the configuration is missing; otherwise a toggle with the given
    // selection state and the repeat-overlay-text title.
    protected fun createRepeatOverlayTextPicker(configuration: AnnotationOverlayTextConfiguration?, isSelected: Boolean, listener: TogglePickerListener?): PropertyInspectorView? {
        if (configuration == null) { return null }

        val context = context
        val title = LocalizationUtils.getString(context, R.string.pspdf__edit_menu_repeat_overlay_text)
        val onTitle = ""
        val offTitle = ""
        return TogglePickerInspectorView(context, title, onTitle, offTitle, isSelected, listener).apply {
            id = R.id.pspdf__annotation_inspector_view_repeat_overlay_text_picker
        }
    }

    // Calibration applies only to line annotations; any other annotation type yields null.
    protected fun createScaleCalibrationPicker(
        annotation: Annotation,
        initialUnitTo: UnitTo?,
        calibrationEnabled: Boolean,
        calibrationListener: CalibrationPickerListener?
    ): ScaleCalibrationPickerInspectorView? {
        val lineAnnotation = annotation as? LineAnnotation ?: return null
        val context = context
        // With no unit given, the unit of the default measurement configuration's scale is used.
        val resolvedUnitTo = initialUnitTo ?: MeasurementValueConfiguration.defaultConfiguration().scale.unitTo
        return ScaleCalibrationPickerInspectorView(
            lineAnnotation,
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_calibrate),
            resolvedUnitTo,
            calibrationEnabled,
            calibrationListener
        ).apply {
            id = R.id.pspdf__annotation_inspector_view_scale_calibration_picker
        }
    }

    // Builds the view with no title lookup and no view id, unlike most builders here.
    fun createScaleNameInspectorView(
        initialName: String?,
        listener: NameChangeListener
    ): ScaleNameInspectorView {
        return ScaleNameInspectorView(context, initialName, listener)
    }

    // Always builds the view; the given scale is passed through as the starting value without any
    // check.
    fun createScalePicker(
        defaultScale: Scale,
        scalePickerListener: ScalePickerListener?
    ): ScalePickerInspectorView {
        val context = context
        val scalePickerInspectorView = ScalePickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_scale),
            defaultScale,
            scalePickerListener
        )
        scalePickerInspectorView.id = R.id.pspdf__annotation_inspector_view_scale_picker
        return scalePickerInspectorView
    }

    // Passes this factory into the view along with the current editor, which may be null, and sets
    // no view id.
    fun createScaleSelectionPicker(
        intialConfiguration: MeasurementValueConfiguration?,
        listener: MeasurementValueConfigurationPickerListener?
    ): PropertyInspectorView {
        val context = context
        val title = LocalizationUtils.getString(context, R.string.pspdf__picker_scale)
        return ScaleSelectPickerInspectorView(
            context,
            title,
            intialConfiguration,
            this,
            measurementValueConfigurationEditor,
            listener
        )
    }

    // Sets no view id, unlike the precision and scale pickers.
    fun createSecondaryUnitsPicker(
        defaultValue: UnitTo,
        unitPickerListener: UnitPickerListener?
    ): UnitsPickerInspectorView {
        val context = context
        return UnitsPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__measurement_unit),
            defaultValue,
            unitPickerListener
        )
    }

    // Takes the context as a parameter instead of reading the fragment's, so the caller decides
    // which context styles and localizes the switch.
    fun createSecondaryUnitsSwitch(
        context: Context,
        isEnabled: Boolean,
        on: SwitchListener?
    ): SwitchInspectorView {
        val switchInspectorView = SwitchInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__secondary_units),
            isEnabled,
            on
        )
        switchInspectorView.id = R.id.pspdf__measurement_scale_view_secondary_units_switch
        return switchInspectorView
    }

    protected fun createTextSizePicker(
        textSizeConfiguration: AnnotationTextSizeConfiguration?,
        initialValue: Float,
        textSizeChangeListener: SliderPickerListener?
    ): PropertyInspectorView? {
        // Equal bounds return null here, unlike the alpha picker. Bounds and the initial value are
        // truncated to whole points, so 10.7 pt shows as 10.
        if (textSizeConfiguration == null || textSizeConfiguration.minTextSize >= textSizeConfiguration.maxTextSize) {
            return null
        }
        val context = context
        val title = LocalizationUtils.getString(context, R.string.pspdf__size)
        val unit = LocalizationUtils.getString(context, R.string.pspdf__unit_pt)
        val view = SliderPickerInspectorView(
            context,
            title,
            unit,
            textSizeConfiguration.minTextSize.toInt(),
            textSizeConfiguration.maxTextSize.toInt(),
            initialValue.toInt(),
            textSizeChangeListener
        )
        view.id = R.id.pspdf__annotation_inspector_view_text_size_picker
        return view
    }

    // Same rules as the text size picker: the minimum must be strictly below the maximum, and
    // values are truncated toward zero when converted to integers.
    protected fun createThicknessPicker(
        thicknessConfiguration: AnnotationThicknessConfiguration?,
        initialValue: Float,
        thicknessChangeListener: SliderPickerListener?
    ): PropertyInspectorView? {
        if (thicknessConfiguration == null || thicknessConfiguration.minThickness >= thicknessConfiguration.maxThickness) {
            return null
        }
        val context = context
        val title = LocalizationUtils.getString(context, R.string.pspdf__picker_thickness)
        val unit = LocalizationUtils.getString(context, R.string.pspdf__unit_pt)
        val view = SliderPickerInspectorView(
            context,
            title,
            unit,
            thicknessConfiguration.minThickness.toInt(),
            thicknessConfiguration.maxThickness.toInt(),
            initialValue.toInt(),
            thicknessChangeListener
        )
        view.id = R.id.pspdf__annotation_inspector_view_thickness_picker
        return view
    }

    protected fun createZIndexPicker(configuration: AnnotationConfiguration?, listener: ZIndexChangeListener?): ZIndexInspectorView? {
        // Returns null unless the configuration enables z-index editing, so a missing
        // configuration and a disabled one are treated alike.
        if (configuration == null || !configuration.isZIndexEditingEnabled) {
            return null
        }
        val context = context
        val title = LocalizationUtils.getString(context, R.string.pspdf__z_index_order)
        val zIndexInspectorView = ZIndexInspectorView(context, title, listener)
        zIndexInspectorView.id = R.id.pspdf__annotation_inspector_view_z_index_picker
        return zIndexInspectorView
    }

    // Throws IllegalArgumentException if any offered color or the initial color is not fully
    // opaque as judged by ColorUtils; an empty list is rejected earlier by hasColors in every
    // caller.
    private fun checkColorsAreFullyOpaque(colorToPick: Int, colorsToCheck: List<Int>) {
        if (!ColorUtils.areFullyOpaque(colorsToCheck) || !ColorUtils.isFullyOpaque(colorToPick)) {
            throw IllegalArgumentException("Annotation inspector does not support transparent colors other than android.graphics.Color.TRANSPARENT")
        }
    }

    private fun createColorPickerDetailView(
        customColorPickerEnabled: Boolean,
        availableColors: List<Int>,
        initialColor: Int
    ): ColorPickerInspectorView.ColorPickerDetailView {
        // The custom detail view is used only when the configuration enables it; otherwise the
        // preset detail view is built exactly as in createDetailedForegroundColorPicker.
        return if (customColorPickerEnabled) CustomColorPickerInspectorDetailView(
            context,
            availableColors,
            initialColor
        ) else ColorPickerInspectorDetailView(context, availableColors, initialColor, false)
    }

    private fun hasColors(colors: List<Int>?): Boolean {
        // Null and empty lists both count as having no colors, which is what makes each color
        // builder return null for them.
        return colors?.isNotEmpty() == true
    }

    // Resolves a scale and precision pair to a configuration, preferring one stored in the editor
    // and otherwise creating a new one.
    protected fun findMeasurementValueConfiguration(scaleAndPrecision: ScaleAndPrecision): MeasurementValueConfiguration {
        val editor = measurementValueConfigurationEditor
        if (editor != null) {
            val configurations = editor.configurations
            if (configurations != null) {
                // A stored configuration matches when its scale and precision equal the given
                // ones. The first match wins.
                val existing = configurations.find { it.scale == scaleAndPrecision.scale && it.precision == scaleAndPrecision.precision }
                if (existing != null) {
                    return existing
                }
            }
        }

        // Reached when there is no editor, the editor's list is null or nothing matches. The new
        // configuration has null as its first argument and is not added to the editor here.
        return MeasurementValueConfiguration(
            null,
            scaleAndPrecision.scale,
            scaleAndPrecision.precision
        )
    }
}
