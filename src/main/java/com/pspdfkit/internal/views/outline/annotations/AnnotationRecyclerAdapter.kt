/*
 * Shows an annotation list as a RecyclerView of page headers, annotation rows and a single
 * trailing footer, all held in displayedItems. addItems or setListItems build that list: they sort
 * the input by page index, add a header each time the page changes, and re-append the footer,
 * which shows annotationCount. The rows read the shared theme colours, isEditing and
 * currentConfiguration when they bind. So changing any of these re-binds the list, and delete and
 * drag handles appear only while editing with a configuration set. Clicks, deletes and drag moves
 * are passed to the listener; onItemMoved also reorders displayedItems in place.
 */
package com.pspdfkit.internal.views.outline.annotations

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.utils.annotations.AnnotationsItemTouchHelper
import java.util.Collections

/**
 * Implements DragDropListener so that AnnotationsItemTouchHelper can ask canBeDragged and report
 * onItemMoved.
 */
internal class AnnotationRecyclerAdapter(
    val context: Context,
    val listener: AnnotationRecyclerAdapterListener
) : RecyclerView.Adapter<AnnotationRecyclerAdapter.ViewHolder>(), AnnotationsItemTouchHelper.DragDropListener {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds headers, annotation items and at most one footer, always kept last; adapter positions
     * index straight into this list.
     */
    val displayedItems: MutableList<ListItem> = ArrayList<ListItem>()
    /**
     * Counts only the items added through addItems, not headers or footers. It is reset to 0 only
     * by clearItems and is shown as the footer's number.
     */
    var annotationCount: Int = 0
        private set

    /**
     * While this is null, no row shows its delete button or drag handle, and canBeDragged returns
     * false.
     */
    var currentConfiguration: PdfConfiguration? = null

    /**
     * Re-binds everything on every assignment, even when the value is unchanged, so the footer's
     * progress bar can follow it.
     */
    var isFetchingAnnotationsInProgress = false
        set(fetchingAnnotationsInProgress) {
            field = fetchingAnnotationsInProgress
            notifyDataSetChanged()
        }
    private var deleteIcon: Drawable? = null
    /**
     * A drawable resource id; the 0 default stands until applyTheme is called.
     */
    private var dragHandleIcon = 0
    private var backgroundColor = Color.WHITE
    private var defaultTextColor = Color.BLACK
    private var defaultInfoTextColor = Color.BLACK
    private var dragHandleIconColor = Color.BLACK

    /**
     * Re-binds only on a real change, because the edit controls on every row depend on it.
     */
    var isEditing = false
        set(isEditing) {
            if (this.isEditing != isEditing) {
                field = isEditing
                notifyDataSetChanged()
            }
        }

    init {
        // Row ids come from each ListItem's getItemId, so they must stay unique and fixed for an
        // item across rebuilds.
        setHasStableIds(true)
    }

    interface AnnotationRecyclerAdapterListener {
        fun onItemClicked(listItem: ListItem)
        fun onItemLongPressed(listItem: ListItem)
        fun onItemDeleteClicked(listItem: ListItem)
        /**
         * orderedTop is 0 when the moved item lands next to a header or the list edge, 1 when it
         * moves down, and -1 when it moves up; see onItemMoved.
         */
        fun onItemPositionSet(listItemToPositionTo: ListItem, listItemToUse: ListItem, orderedTop: Int)
    }

    private fun bindViewHolderToItem(viewHolder: ViewHolder.AnnotationViewHolder, item: ListItem) {
        // Bind the item title to the view.
        val title = item.getTitle(context)
        viewHolder.annotationTitle.text = title
        viewHolder.annotationTitle.setTextColor(defaultTextColor)
        // Truncates at the start in right-to-left layouts and at the end otherwise.
        viewHolder.annotationTitle.ellipsize = if (ViewUtils.isLayoutDirectionRtl(context)) TextUtils.TruncateAt.START else TextUtils.TruncateAt.END
        viewHolder.annotationTitle.visibility = if (title != null) View.VISIBLE else View.GONE

        // Bind the item subtitle to the view.
        val info = item.getInfo(context)
        viewHolder.annotationInfo.text = info
        viewHolder.annotationInfo.setTextColor(defaultInfoTextColor)
        viewHolder.annotationInfo.visibility = if (info != null) View.VISIBLE else View.GONE

        // Bind the item icon to the view if it has one.
        val drawable = item.getIconDrawable(context, defaultTextColor)
        viewHolder.annotationIcon.setImageDrawable(drawable)
        viewHolder.annotationIcon.visibility = if (drawable != null) View.VISIBLE else View.GONE

        // Bind delete and drag handle buttons and their onclick listeners.
        val configuration = currentConfiguration
        // canBeDragged gets the number of annotation rows on the item's own page. The item decides
        // whether it can be dragged, so this must agree with the adapter's canBeDragged override.
        val dragDropEnabled = isEditing && configuration != null && item.canBeDragged(configuration, getAnnotationsListItemsForPageIndex(item.pageIndex).size)
        // The handle drawable is built again on each bind from the themed id and colour, unlike
        // the delete icon, which applyTheme builds once.
        val dragHandleIconDrawable = ViewUtils.getDrawable(context, dragHandleIcon, dragHandleIconColor)
        viewHolder.dragHandle.setImageDrawable(dragHandleIconDrawable)
        viewHolder.dragHandle.visibility = if (dragDropEnabled) View.VISIBLE else View.GONE

        viewHolder.itemView.setOnClickListener { listener.onItemClicked(item) }
        viewHolder.itemView.setOnLongClickListener {
            listener.onItemLongPressed(item)
            // Returning true consumes the long press, so no click follows it.
            true
        }

        // Show the delete button if the annotation type allows it.
        if (isEditing && configuration != null && item.canBeEdited(configuration)) {
            viewHolder.annotationDelete.setOnClickListener { listener.onItemDeleteClicked(item) }
            viewHolder.annotationDelete.visibility = View.VISIBLE
            viewHolder.annotationDelete.setImageDrawable(deleteIcon)
        } else {
            viewHolder.annotationDelete.visibility = View.GONE
        }
    }

    private fun getAnnotationsListItemsForPageIndex(desiredPageIndex: Int): List<ListItem.AnnotationListItem> {
        // Counts only annotation rows; headers and the footer are left out, even when they share
        // the page index.
        return displayedItems.filterIsInstance<ListItem.AnnotationListItem>().filter { it.pageIndex == desiredPageIndex }
    }

    fun addItems(listItems: List<ListItem>) {
        // sortedBy is stable, so items on the same page keep their input order.
        val newItems = listItems.sortedBy { it.pageIndex }

        // The footer is removed first so that new items go before it and it can be added again at
        // the end.
        displayedItems.removeAll { it is ListItem.FooterListItem }

        // Insert items and headers but skip footers.
        var pageIndex = if (displayedItems.isEmpty()) -1 else displayedItems[displayedItems.size - 1].pageIndex
        for (listItem in newItems) {
            // Headers and footers in the input are dropped; this method makes its own.
            if ((listItem is ListItem.PageHeaderListItem) || (listItem is ListItem.FooterListItem)) continue

            // Add headers, they are identifiable by their page index (which
            // doesn't change for pages).
            val itemPageIndex = listItem.pageIndex
            // An item with page index -1 or below gets no header and is added under the current
            // section.
            if (itemPageIndex != pageIndex && itemPageIndex > -1) {
                pageIndex = itemPageIndex
                displayedItems.add(ListItem.PageHeaderListItem(pageIndex))
            }

            // Add the item itself.
            annotationCount++
            displayedItems.add(listItem)
        }

        // Show footer if necessary.
        if (displayedItems.size > 0) {
            // A footer is added whenever anything is shown, even when the new list was empty but
            // older items remain.
            displayedItems.add(ListItem.FooterListItem())
        }

        notifyDataSetChanged()
    }

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        backgroundColor = themeConfiguration.backgroundColor
        defaultTextColor = themeConfiguration.defaultTextColor
        // The info line uses a brightened copy of the text colour rather than a colour of its own
        // from the theme.
        defaultInfoTextColor = ColorUtils.brightenColor(defaultTextColor)
        deleteIcon = ViewUtils.getDrawable(context, themeConfiguration.annotationsDeleteIcon, themeConfiguration.annotationsDeleteIconColor)
        dragHandleIconColor = themeConfiguration.annotationsDragHandleIconColor
        dragHandleIcon = themeConfiguration.annotationsDragHandleIcon

        notifyDataSetChanged()
    }

    override fun canBeDragged(position: Int): Boolean {
        val listItem = displayedItems[position]
        val configuration = currentConfiguration
        // Uses the same rule as the drag handle's visibility in bindViewHolderToItem, so a row can
        // be dragged only when its handle is shown.
        return isEditing && configuration != null && listItem.canBeDragged(configuration, getAnnotationsListItemsForPageIndex(listItem.pageIndex).size)
    }

    fun clearItems() {
        displayedItems.clear()
        annotationCount = 0
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return displayedItems.size
    }

    override fun getItemId(position: Int): Long {
        return displayedItems[position].getItemId()
    }

    /**
     * Three view types: headers are 0, annotation rows are 1 and the footer is 2.
     */
    override fun getItemViewType(position: Int): Int {
        val item = displayedItems[position]

        return if (item is ListItem.PageHeaderListItem) {
            HEADER_VIEW_TYPE
        } else if (item is ListItem.FooterListItem) {
            FOOTER_VIEW_TYPE
        } else {
            ITEM_VIEW_TYPE
        }
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Moving down: the item is swapped forward one step at a time until it sits at toPosition.
        // For a move from 2 to 4, it swaps 2↔3 and then 3↔4, and the rows in between each shift up
        // by one.
        if (fromPosition < toPosition) {
            // Both items are captured before the swaps, so itemMovedTo is the one that was at the
            // target position.
            val itemMovedTo = displayedItems[toPosition]
            val itemMoved = displayedItems[fromPosition]
            for (i in fromPosition until toPosition) {
                Collections.swap(displayedItems, i, i + 1)
            }
            // If the item is placed above any header, orderedTop is 0.
            // Otherwise orderedTop is 1.
            val isItemPlacedAbovePageHeader = toPosition + 1 >= displayedItems.size - 1 || displayedItems[toPosition + 1] is ListItem.PageHeaderListItem
            listener.onItemPositionSet(itemMoved, itemMovedTo, if (isItemPlacedAbovePageHeader) 0 else 1)
        } else {
            val itemMovedTo = displayedItems[toPosition]
            val itemMoved = displayedItems[fromPosition]
            // Moving up: the swaps run from fromPosition down to toPosition + 1, each with the
            // slot before it, so the item ends at toPosition. When fromPosition equals toPosition,
            // nothing is swapped.
            val toTargetPosition = toPosition + 1
            if (toTargetPosition <= fromPosition) {
                for (i in fromPosition downTo toTargetPosition) {
                    Collections.swap(displayedItems, i, i - 1)
                }
            }
            // If the item is placed below any header, orderedTop is 0.
            // Otherwise orderedTop is -1.
            val isItemPlacedBelowPageHeader = toPosition <= 1 || displayedItems[toPosition - 1] is ListItem.PageHeaderListItem
            listener.onItemPositionSet(itemMoved, itemMovedTo, if (isItemPlacedBelowPageHeader) 0 else -1)
        }
        // Only the one move is announced, so RecyclerView animates it without re-binding the other
        // rows.
        notifyItemMoved(fromPosition, toPosition)
    }

    fun setListItems(listItems: List<ListItem>) {
        // Clearing first also resets annotationCount, so the footer shows only the new items.
        clearItems()
        addItems(listItems)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every row, header and footer included, gets the themed background on each bind.
        holder.itemView.setBackgroundColor(backgroundColor)
        val item = displayedItems[position]
        when (holder) {
            is ViewHolder.AnnotationViewHolder -> {
                bindViewHolderToItem(holder, item)
            }
            // Bind the footer with the annotation count.
            is ViewHolder.FooterViewHolder -> {
                // annotationCount is passed twice: once to choose the plural form and once as the
                // format argument.
                val footerText = LocalizationUtils.getQuantityString(context, R.plurals.pspdf__annotations_number, holder.annotationListFooterView, annotationCount, annotationCount)
                holder.annotationListFooterView.setTextColor(defaultTextColor)
                holder.annotationListFooterView.text = footerText
                // INVISIBLE keeps the progress bar's space in the layout, so the footer does not
                // change size when loading starts or ends.
                if (isFetchingAnnotationsInProgress) {
                    holder.annotationListFooterViewProgressBar.visibility = View.VISIBLE
                } else {
                    holder.annotationListFooterViewProgressBar.visibility = View.INVISIBLE
                }
            }
            is ViewHolder.HeaderViewHolder -> {
                holder.textView.text = item.getTitle(context)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.pspdf__outline_pager_annotation_page_item, parent, false)
                ViewHolder.HeaderViewHolder(view)
            }
            FOOTER_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.pspdf__outline_pager_list_footer, parent, false)
                ViewHolder.FooterViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.pspdf__outline_pager_annotation_list_item, parent, false)
                ViewHolder.AnnotationViewHolder(view)
            }
        }
    }

    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        class AnnotationViewHolder(itemView: View) : ViewHolder(itemView) {

            val annotationIcon: ImageView = itemView.findViewById(R.id.pspdf__annotation_list_item_icon)
            val annotationTitle: TextView = itemView.findViewById(R.id.pspdf__annotation_list_item_title)
            val annotationInfo: TextView = itemView.findViewById(R.id.pspdf__annotation_list_item_info)
            val annotationDelete: ImageButton = itemView.findViewById(R.id.pspdf__annotation_list_delete)
            val dragHandle: ImageView = itemView.findViewById(R.id.pspdf__annotation_list_drag_handle)
        }

        class FooterViewHolder(itemView: View) : ViewHolder(itemView) {
            val annotationListFooterView: TextView = itemView.findViewById(R.id.pspdf__pager_list_view_footer)
            val annotationListFooterViewProgressBar: ProgressBar = itemView.findViewById(R.id.pspdf__pager_list_view_footer_progress_bar)

            init {
                // Starts hidden; onBindViewHolder then sets it to match
                // isFetchingAnnotationsInProgress.
                annotationListFooterViewProgressBar.visibility = View.INVISIBLE
            }
        }

        class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
            /**
             * The header layout's root view must itself be a TextView, or this cast throws.
             */
            val textView: TextView = itemView as TextView
        }
    }

    companion object {
        /**
         * Public, unlike the other two types, so other classes can compare against annotation
         * rows.
         */
        const val ITEM_VIEW_TYPE = 1

        private const val HEADER_VIEW_TYPE = 0
        private const val FOOTER_VIEW_TYPE = 2
    }
}
