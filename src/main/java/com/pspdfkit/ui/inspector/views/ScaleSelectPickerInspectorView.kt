/*
 * Combines a drop-down of configurations with a scale picker and a precision picker built by the
 * factory. Every route ends in pick. pick stores the configuration, saves it to the editor when it
 * came from one of the two pickers, makes it the selected configuration and tells the listener.
 * Edits from the pickers copy the current configuration with the name cleared, so an edited
 * configuration is shown by its scale rather than by an old name.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor
import com.pspdfkit.internal.annotations.measurements.TheSelectedMeasurementValueConfiguration
import com.pspdfkit.internal.ui.inspector.InspectorRows
import com.pspdfkit.internal.views.inspector.AnnotationInspectorFactoryBase
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** Told of each measurement scale the user picks. */
fun interface MeasurementValueConfigurationPickerListener {
    fun onMeasurementValueConfigurationPicked(configuration: MeasurementValueConfiguration?)
}

/**
 * Picks the scale and precision of measurements: one saved in the editor, or a new one made in the factory's scale
 * and precision pickers, which is saved to the editor. The pick becomes the selected configuration of the next
 * measurement tool.
 */
class ScaleSelectPickerInspectorView(
    context: Context,
    label: String,
    initialConfiguration: MeasurementValueConfiguration?,
    factory: AnnotationInspectorFactoryBase,
    private val editor: MeasurementValueConfigurationEditor?,
    private val listener: MeasurementValueConfigurationPickerListener?,
) : LinearLayout(context), PropertyInspectorView {

    /** The configuration picked last, or the one shown first (the default one when none was given). */
    var configuration: MeasurementValueConfiguration = initialConfiguration ?: MeasurementValueConfiguration.defaultConfiguration()
        private set

    init {
        orientation = VERTICAL
        // The current configuration comes first, then the editor's, with equal ones removed so it
        // is not listed twice. Without an editor, the list holds only the current configuration.
        val saved = (listOf(configuration) + editor?.configurations.orEmpty()).distinct()
        addView(InspectorRows.labelledRow(context, label).apply {
            addView(spinnerOf(context, saved, configuration, ::title) { pick(it) })
        })
        addView(factory.createScalePicker(configuration.scale) { _, scale -> pick(configuration.copy(name = null, scale = scale), save = true) })
        // The precision kind follows the scale's unit in reality as it was when this view was
        // built.
        addView(factory.createPrecisionPicker(configuration.precision, configuration.scale.unitTo) { _, precision ->
            pick(configuration.copy(name = null, precision = precision), save = true)
        })
    }

    private fun pick(picked: MeasurementValueConfiguration, save: Boolean = false) {
        configuration = picked
        // Picks from the drop-down are not saved again; only new scales or precisions are added to
        // the editor.
        if (save) editor?.add(picked)
        TheSelectedMeasurementValueConfiguration.setSelected(picked)
        listener?.onMeasurementValueConfigurationPicked(picked)
    }

    override fun getView(): View = this

    private companion object {
        /** A saved configuration by its name, an unnamed one by its scale. */
        fun title(configuration: MeasurementValueConfiguration) = configuration.name
            ?: configuration.scale.run { "${valueFrom.formatted()} $unitFrom = ${valueTo.formatted()} $unitTo" }

        /**
         * 3f gives "3" and 2.5f gives "2.5". An unnamed configuration with valueFrom 1 and valueTo
         * 2.5 is therefore titled "1 <unitFrom> = 2.5 <unitTo>", with each unit shown by its
         * toString.
         */
        fun Float.formatted() = if (this % 1f == 0f) toInt().toString() else toString()
    }
}
