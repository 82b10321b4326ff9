package com.pspdfkit.internal.views.inspector

import com.pspdfkit.ui.inspector.PropertyInspectorView

import kotlin.jvm.internal.Lambda

/**
 * Wrapper function that adds a picker view to the list, if there is one.
 */
internal class AddPickerFunction(private val inspectorViews: MutableList<PropertyInspectorView>) : Lambda<Boolean>(1),
        (PropertyInspectorView?) -> Boolean {

    /**
     * A null picker adds nothing and returns false, so callers can tell whether the list grew.
     */
    override fun invoke(pickerView: PropertyInspectorView?): Boolean {
        return pickerView?.let { inspectorViews.add(it) } ?: false
    }
}
