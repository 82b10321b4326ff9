/*
 * Builds the content-editing inspector views for text color, font face, font size, line spacing
 * and alignment. Each public method takes the current formatter and the current style value,
 * preselects the matching preset, and wires the picker's callback to a formatter setter, so each
 * pick restyles the edited text. A value that matches no preset is handed to the picker as a
 * separate custom value. The context, fill-color configuration and font manager are read once from
 * the controller at construction, and later calls reuse them.
 */
package com.pspdfkit.internal.views.inspector.contentediting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import com.pspdfkit.contentediting.ContentEditingFillColorConfiguration
import com.pspdfkit.R
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.ui.fonts.SystemFontManager
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.contentediting.ContentEditingFormatter
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.ContentEditingFontNamesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingFontSizesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.OptionPickerRow
import com.pspdfkit.ui.special_mode.controller.ContentEditingController

internal class ContentEditingInspectorFactory(val controller: ContentEditingController) {
    /**
     * requireContext throws if the fragment is not attached, so this factory can only be built
     * while it is attached.
     */
    private val context: Context = controller.fragment.requireContext()
    private val configuration: ContentEditingFillColorConfiguration = controller.fragment.contentEditingConfiguration
    private val fontManager: SystemFontManager = Modules.getSystemFontManager()

    private fun contentEditingFontPickerView(
        fonts: List<FaceListEntry>,
        fontPickerListener: FontPickerInspectorView.FontPickerListener,
        info: StyleInfo?
    ): View {
        // Blacklisted families are dropped. A family whose variants are all unknown to the system
        // falls back to the built-in font of that name, then to its name with the default
        // typeface. It is a var because an unresolved font may be put in front of it below.
        var availableFonts: List<Font> = fonts
            .filter { !SystemFontManager.isBlacklistedFont(it.family) }
            .map { entry ->
                // Prefer the typeface of the first variant whose font file is known to the system.
                entry.variants.firstNotNullOfOrNull { variant ->
                    fontManager.getFontByFileName(variant.fontFilePath)
                        ?.takeIf { it.defaultTypeface != null }
                        ?.let { Font(entry.family, it.defaultTypeface ?: Typeface.DEFAULT) }
                } ?: InternalFont.getByName(entry.family) ?: Font(entry.family, Typeface.DEFAULT)
            }
        val selectedFont: Font
        if (info != null && !info.isFontResolved) {
            // An unresolved font is put in front so it can still be shown as selected.
            selectedFont = Font(info.getFontNameForDisplay(context))
            availableFonts = listOf(selectedFont) + availableFonts
        } else if (info != null) {
            // The match is on display name, and an unknown name falls back to the first font.
            // first() throws on an empty list, so this path needs at least one font left after
            // filtering.
            selectedFont = availableFonts.firstOrNull { it.name == info.getFontNameForDisplay(context) }
                ?: availableFonts.first()
        } else {
            selectedFont = availableFonts.first()
        }
        return ContentEditingFontNamesPickerView(context, availableFonts, selectedFont, fontPickerListener)
    }

    private fun createColorPickerDetailView(
        customColorPickerEnabled: Boolean,
        availableFillColors: List<Int>,
        currentColor: Int
    ): ColorPickerInspectorView.ColorPickerDetailView {
        // With the custom picker on, colors outside the configured list can be chosen. Otherwise
        // only the listed fill colors are offered.
        return if (customColorPickerEnabled) {
            CustomColorPickerInspectorDetailView(context, availableFillColors, currentColor)
        } else {
            ColorPickerInspectorDetailView(context, availableFillColors, currentColor, false)
        }
    }

    fun getContentEditingColorPicker(currentFormatter: ContentEditingFormatter, info: StyleInfo?): View {
        // The preselected color is the style's color, or the configured default fill color when
        // there is no style info.
        val colorPickerDetailView = createColorPickerDetailView(
            configuration.customColorPickerEnabled(),
            configuration.availableFillColors,
            info?.colorInt ?: configuration.defaultFillColor
        )
        colorPickerDetailView.setOnColorPickedListener { _, color -> currentFormatter.setFontColor(color) }
        return colorPickerDetailView.view
    }

    fun getContentEditingFontPickerView(
        faceListEntries: List<FaceListEntry>,
        currentFormatter: ContentEditingFormatter,
        info: StyleInfo?
    ): View {
        // Only the font name reaches the formatter, so the typeface chosen above affects only how
        // the list is shown.
        return contentEditingFontPickerView(
            faceListEntries,
            FontPickerInspectorView.FontPickerListener { font -> currentFormatter.setFaceName(font.name) },
            info
        )
    }

    fun getContentEditingFontSizePickerView(currentFormatter: ContentEditingFormatter, info: StyleInfo?): View {
        val availableFontSizes = currentFormatter.availableFontSizes
        val formattedPointSize = info?.formattedPointSize
        // Sizes match on their exact string form. A size whose toString differs from the formatted
        // text in any way counts as unmatched.
        val selectedFontSize = if (formattedPointSize != null) {
            availableFontSizes.firstOrNull { it.toString() == formattedPointSize }
        } else {
            null
        }
        // A custom size is given only when style info exists and its size matched no preset. With
        // no info, both values are null. With a formatted size of "13.5" that is not in the list,
        // nothing is selected and "13.5" is shown as custom.
        val customFontSize = if (selectedFontSize != null || info == null) null else info.formattedPointSize
        return ContentEditingFontSizesPickerView(context, availableFontSizes, selectedFontSize, customFontSize) {
            currentFormatter.setFontSize(it)
        }
    }

    fun getContentEditingLineSpacingPickerView(currentFormatter: ContentEditingFormatter, lineSpacing: Float?): View {
        val lineSpacings = listOf(1.0f, 1.15f, 1.5f, 2.0f)
        // The comparison uses MathUtils.equal rather than ==. A null or unmatched spacing leaves
        // no preset picked.
        val pickedLineSpacing = lineSpacing?.let { value ->
            lineSpacings.firstOrNull { MathUtils.equal(it, value) }
        }
        // For example, 1.15 picks that preset with no custom value. 1.3 picks nothing and passes
        // 1.3 as custom. null passes nothing at all.
        return ContentEditingLineSpacingPickerView(
            context,
            lineSpacings,
            pickedLineSpacing,
            if (pickedLineSpacing != null) null else lineSpacing
        ) {
            currentFormatter.setLineSpacing(it)
        }
    }

    /** The alignments of the text block, each drawn as lines aligned so; a pick aligns the block. */
    fun getContentEditingAlignmentPickerView(currentFormatter: ContentEditingFormatter, alignment: Alignment): View =
        OptionPickerRow(context, LocalizationUtils.getString(context, R.string.pspdf__content_editing_alignment), Alignment.values().toList(), alignment, ::drawAlignment) {
            currentFormatter.setTextAlignment(it)
        }

    /**
     * Draws the alignment icon as three lines with relative lengths 1, 0.5 and 0.75. Justified
     * draws all three at full width, so the line ends line up on both sides.
     */
    private fun drawAlignment(canvas: Canvas, alignment: Alignment, box: RectF, paint: Paint) {
        listOf(1f, 0.5f, 0.75f).forEachIndexed { i, length ->
            val width = box.width() * if (alignment == Alignment.JUSTIFIED) 1f else length
            // END aligns the lines to the right edge and CENTER to the middle. Any other value
            // starts at the left edge. For a 40 px wide box with END, the half-length line is 20
            // px wide and starts at right - 20.
            val left = when (alignment) {
                Alignment.END -> box.right - width
                Alignment.CENTER -> box.centerX() - width / 2
                else -> box.left
            }
            // For i = 0, 1 and 2, the lines sit at one, two and three quarters of the box height.
            val y = box.top + box.height() * (i + 1) / 4
            canvas.drawLine(left, y, left + width, y, paint)
        }
    }
}
