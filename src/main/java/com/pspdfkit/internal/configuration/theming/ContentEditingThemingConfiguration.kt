/*
 * Reads the content editing frame colors from the theme at construction, for both normal and
 * inverted display. Each inverted color falls back to the inversion of its resolved normal color,
 * so a theme may set only the normal ones.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import com.pspdfkit.R as ResourceIds
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.ThemeUtils

internal class ContentEditingThemingConfiguration(context: Context) {
    val blockFrameColor: Int
    val editedBlockFrameColor: Int
    val blockFrameColorInvertedMode: Int
    val editedBlockFrameColorInvertedMode: Int

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            null,
            ResourceIds.styleable.pspdf__ContentEditing,
            ResourceIds.attr.pspdf__contentEditingStyle,
            ResourceIds.style.PSPDFKit_ContentEditing
        )
        // Both normal colors default to the value ThemeUtils.getThemeColor returns for
        // colorPrimary when the style sets none.
        blockFrameColor = typedArray.getColor(
            ResourceIds.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColor,
            ThemeUtils.getThemeColor(context, ResourceIds.attr.colorPrimary)
        )
        editedBlockFrameColor = typedArray.getColor(
            ResourceIds.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColor,
            ThemeUtils.getThemeColor(context, ResourceIds.attr.colorPrimary)
        )
        // Must run after blockFrameColor is assigned, since its fallback is derived from that
        // value; the same order holds for the edited color below.
        blockFrameColorInvertedMode = typedArray.getColor(
            ResourceIds.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColorInvertedMode,
            DrawingUtils.invertColor(blockFrameColor)
        )
        editedBlockFrameColorInvertedMode = typedArray.getColor(
            ResourceIds.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColorInvertedMode,
            DrawingUtils.invertColor(editedBlockFrameColor)
        )
        // Recycle, saved to memory and no longer needed.
        typedArray.recycle()
    }
}
