package com.pspdfkit.ui.inspector.views

import android.content.Context
import com.pspdfkit.internal.ui.inspector.ContentEditingFontInspectorAdapter
import com.pspdfkit.ui.fonts.Font

/**
 * The font picker of content editing: the built-in fonts are shown by their pictures and can
 * always be picked; a font the text uses but the device lacks is listed by its bare name and
 * leaves the list once another font is picked.
 */
class ContentEditingFontNamesPickerView(
    context: Context,
    availableFonts: List<Font>,
    selectedFont: Font,
    listener: FontPickerInspectorView.FontPickerListener,
) : FontPickerInspectorView(context, { list -> ContentEditingFontInspectorAdapter(context, list, availableFonts, selectedFont, listener) })
