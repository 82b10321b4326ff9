package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * This adapter works mostly the same as the parent [FontInspectorAdapter] except that in this use
 * case, we want to enable all [InternalFont]s and show their names as an image, even if they're
 * inaccessible. The remaining fonts should get removed from the list, as implemented in
 * [FontInspectorAdapter].
 */
internal class ContentEditingFontInspectorAdapter(
    context: Context,
    parent: RecyclerView,
    availableFonts: List<Font>,
    defaultFont: Font,
    listener: FontPickerInspectorView.FontPickerListener
) : FontInspectorAdapter(context, parent, availableFonts, defaultFont, listener) {
    /**
     * Overridden to modify the icon view in case we are dealing with an [InternalFont]: show the
     * icon representing the font in these cases, and hide the text view usually displaying the name
     * of the font being represented.
     */
    override fun enableViewHolderItem(
        viewHolder: FontInspectorAdapter.FontInspectorViewHolder,
        enabled: Boolean,
        font: Font
    ) {
        // The base call sets the row text, its alpha and its enabled state first. The branch below
        // only changes visibility and the typeface on top of that.
        super.enableViewHolderItem(viewHolder, enabled, font)

        // Use tinted icons for the internal fonts.
        if (font is InternalFont) {
            // Internal fonts are "supported" and simply represented by an icon.
            viewHolder.fontText.visibility = View.GONE
            // The icon is tinted with the text's current color, so it follows the same color as
            // the hidden name would.
            ContextCompat.getDrawable(context, font.fontDrawable)?.let {
                val image = viewHolder.fontImage
                image.visibility = View.VISIBLE
                image.setImageDrawable(ViewUtils.tintDrawable(it, viewHolder.fontText.currentTextColor))
            }
        } else {
            // Both views are reset because recycled view holders may have shown an internal font's
            // icon before.
            viewHolder.fontText.visibility = View.VISIBLE
            viewHolder.fontImage.visibility = View.GONE
            if (!enabled) {
                viewHolder.fontText.setTypeface(null, Typeface.ITALIC)
            }
        }
        // The checkmark matches the text alpha set by the base class: 1.0 when enabled, 0.5 when
        // disabled.
        viewHolder.fontCheckmark.alpha = viewHolder.fontText.alpha
    }

    /**
     * Internal fonts are always selectable, even without a loaded typeface.
     */
    override fun isItemEnabled(font: Font): Boolean {
        return if (font is InternalFont) {
            true
        } else {
            super.isItemEnabled(font)
        }
    }

    override fun shouldRemoveUnselectedItem(position: Int): Boolean {
        // Only disabled fonts are dropped after being deselected. A position with no font yields
        // false.
        return getFontAtPosition(position)?.let { !isItemEnabled(it) } ?: false
    }

    override fun getUnsupportedFontText(view: View, font: Font): String {
        // The bare font name is shown instead of the localized missing-font text.
        return font.name
    }
}
