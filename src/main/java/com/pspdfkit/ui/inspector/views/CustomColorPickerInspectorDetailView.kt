package com.pspdfkit.ui.inspector.views

import android.content.Context
import androidx.annotation.ColorInt

/** Picks a colour from a palette or any other colour: a [ColorPickerInspectorDetailView] with its custom colour picking. */
class CustomColorPickerInspectorDetailView(
    context: Context,
    colors: List<Int>,
    @ColorInt defaultColor: Int,
) : ColorPickerInspectorDetailView(context, colors, defaultColor, true)
