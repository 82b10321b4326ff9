package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * Adapter for displaying a list of [Font]s to pick from.
 *
 * @param initialFonts List of [Font]s to display.
 * @param defaultFont The [Font] that is initially selected.
 * @param listener Listener that will inform us if a new font is selected.
 */
internal open class FontInspectorAdapter(
    val context: Context,
    private val parent: RecyclerView,
    initialFonts: List<Font>,
    defaultFont: Font,
    private val listener: FontPickerInspectorView.FontPickerListener
) : RecyclerView.Adapter<FontInspectorAdapter.FontInspectorViewHolder>() {
    class FontInspectorViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val fontText: TextView = root.findViewById(R.id.pspdf__font_view)!!

        val fontCheckmark: View = root.findViewById(R.id.pspdf__font_checkmark)!!

        val fontImage: ImageView = root.findViewById(R.id.pspdf__fontname_image)!!
    }

    /**
     * This is a mutable copy, so removals never touch the list passed in.
     */
    private val availableFonts = initialFonts.toMutableList()

    /**
     * The selection is compared by equality against the list items and drives the checkmark on
     * every bind.
     */
    private var selectedFont = defaultFont

    private val inflater = LayoutInflater.from(context)

    /**
     * Returns the localized text shown for a font that is not supported.
     *
     * @param view The view the text will be shown in.
     * @param font The [Font] whose name is used in the localized string.
     */
    protected open fun getUnsupportedFontText(view: View, font: Font): String {
        // The font name is formatted into the localized string.
        return LocalizationUtils.getString(context, R.string.pspdf__font_missing, view, font.name)
    }

    /**
     * Removes the [availableFonts] at provided position.
     *
     * @param position The position of the [Font] item that has to be removed from the [availableFonts].
     */
    private fun removeItem(position: Int) {
        // Any exception from removing the item or notifying is swallowed, and the adapter keeps
        // going.
        try {
            availableFonts.removeAt(position)
            // The adapter is notified after the list change, so RecyclerView sees the new item
            // count.
            notifyItemRemoved(position)
        } catch (exception: Exception) {
            // Failures when removing the item are ignored.
        }
    }

    /**
     * Returns `true` if this font is enabled.
     *
     * @param font The [Font] to check.
     */
    protected open fun isItemEnabled(font: Font): Boolean {
        // A font without a loaded typeface is shown as disabled.
        return font.defaultTypeface != null
    }

    /**
     * Enables or disables the list item in the provided [FontInspectorViewHolder] and displays the
     * name of the font.
     *
     * @param viewHolder The view holder that holds all the information about a [Font].
     * @param enabled Flag to keep track of whether or not the [Font] is enabled.
     * @param font The [Font] associated with this view-holder.
     */
    protected open fun enableViewHolderItem(viewHolder: FontInspectorViewHolder, enabled: Boolean, font: Font) {
        if (enabled) {
            viewHolder.fontText.text = font.name
            viewHolder.fontText.alpha = 1.0f
            viewHolder.itemView.isEnabled = true
        } else {
            viewHolder.fontText.text = getUnsupportedFontText(viewHolder.fontText, font)
            // A disabled row is half transparent and its item view is disabled.
            viewHolder.fontText.alpha = 0.5f
            viewHolder.itemView.isEnabled = false
        }
    }

    /**
     * Override if you would like to remove the previously selected item once another one is selected.
     * Return `true` to remove the [Font] at the position.
     *
     * @param position The position of the previously selected [Font].
     */
    protected open fun shouldRemoveUnselectedItem(position: Int) = false

    /**
     * Returns the [Font] at the position, or `null` if there is none.
     *
     * @param position Position of the [Font] item we are looking for.
     */
    protected fun getFontAtPosition(position: Int) = availableFonts.getOrNull(position)

    override fun getItemCount() = availableFonts.size

    override fun onBindViewHolder(viewHolder: FontInspectorViewHolder, position: Int) {
        val font = availableFonts[position]
        // The typeface is set before enableViewHolderItem, which may change the style further.
        viewHolder.fontText.setTypeface(font.defaultTypeface)

        val itemEnabled = isItemEnabled(font)
        enableViewHolderItem(viewHolder, itemEnabled, font)

        // Handling the visibility of font's checkmark, based on the selected font.
        viewHolder.fontCheckmark.visibility = if (font == selectedFont) View.VISIBLE else View.INVISIBLE

        // Only enabled items get a click listener registered here.
        if (itemEnabled) {
            viewHolder.itemView.setOnClickListener {
                listener.onFontSelected(font)
                // The previous selection's index is looked up at click time because removals shift
                // positions.
                val currentIndex = availableFonts.indexOf(selectedFont)

                // A view holder exists only if the previous selection is currently attached.
                // Otherwise that row is rebound when it is next laid out.
                val currentSelectedViewHolder = parent.findViewHolderForAdapterPosition(currentIndex) as? FontInspectorViewHolder
                if (currentSelectedViewHolder != null) {
                    currentSelectedViewHolder.fontCheckmark.visibility = View.INVISIBLE
                    // Removal happens only when the previous row's view holder was found.
                    if (shouldRemoveUnselectedItem(currentIndex)) {
                        // Remove unselected items from inspector.
                        removeItem(currentIndex)
                    }
                } else {
                    // Without a view holder for the previously selected item, let the adapter rebind it.
                    notifyItemChanged(currentIndex)
                }
                // This must be set before the deferred rebind from notifyItemChanged runs, because
                // that rebind compares each font against selectedFont.
                selectedFont = font
                viewHolder.fontCheckmark.visibility = View.VISIBLE
            }
        }
        // The row's view carries its font as a tag.
        viewHolder.itemView.tag = font
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontInspectorViewHolder {
        val viewHolder = inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false)
        return FontInspectorViewHolder(viewHolder)
    }
}
