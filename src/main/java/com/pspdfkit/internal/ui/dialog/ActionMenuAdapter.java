/*
 * Binds a list of action menu items to grid cells in a RecyclerView and forwards taps and long
 * presses to an optional listener. The adapter keeps its own item list, which setItems replaces as
 * a whole. Each holder styles its cell once, when created, from the adapter's colors.
 * onBindViewHolder then fills in the label, icon and enabled state for each position. Click
 * handlers look up the item by the holder's current adapter position, so they stay correct after
 * the list is replaced.
 */
package com.pspdfkit.internal.ui.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.utils.recyclerview.GridListItem;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} for adapting an {@link ActionMenuItem} list to a {@link RecyclerView}.
 */
public class ActionMenuAdapter extends RecyclerView.Adapter<ActionMenuAdapter.ItemViewHolder> {

    /** Listener for receiving clicks on {@link ActionMenuAdapter} items. */
    public interface ActionMenuAdapterListener {

        /**
         * Registers clicks on list items.
         *
         * @param item Selected item.
         */
        void onItemClick(@NonNull ActionMenuItem item);

        /**
         * Registers long clicks on list items.
         *
         * @param item Selected item.
         */
        boolean onItemLongClick(@NonNull ActionMenuItem item);
    }

    /** ViewHolder to keep item Views */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final GridListItem item;

        ItemViewHolder(final View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder, which always builds the cell as a
            // GridListItem.
            item = (GridListItem) itemView;

            item.setLabelTextColor(labelTextColor);

            // A color of 0 means no circular icon background and no extra 6dp icon padding; the
            // standard list passes 0, the fixed list passes its icon background color.
            if (iconBackgroundColor != 0) {
                final Drawable background = ViewUtils.getDrawable(item.getContext(), R.drawable.pspdf__circle_shape, iconBackgroundColor);
                item.setIconBackground(background);
                item.setIconPadding(ViewUtils.dpToPx(item.getContext(), 6));
            }

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    final int position = getAdapterPosition();
                    // getAdapterPosition returns -1 while the holder is detached or an update is
                    // pending, so the bounds check drops such clicks instead of throwing.
                    if (position >= 0 && position < items.size()) {
                        final ActionMenuItem clickedItem = items.get(position);
                        listener.onItemClick(clickedItem);
                    }
                }
            });

            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    final int position = getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        final ActionMenuItem clickedItem = items.get(position);
                        return listener.onItemLongClick(clickedItem);
                    }
                }
                // Without a listener or a valid position, the long press is reported as not
                // handled.
                return false;
            });
        }
    }

    /**
     * Items are copied in by setItems, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<ActionMenuItem> items = new ArrayList<>();

    private final ActionMenuAdapterListener listener;
    private final int iconBackgroundColor;
    private final int labelTextColor;

    /**
     * Creates a new action menu adapter with a given {@link ActionMenuAdapterListener}.
     */
    public ActionMenuAdapter(@Nullable final ActionMenuAdapterListener listener, @ColorInt int iconBackgroundColor, @ColorInt int labelTextColor) {
        this.listener = listener;
        this.iconBackgroundColor = iconBackgroundColor;
        this.labelTextColor = labelTextColor;
    }

    @NonNull
    public ActionMenuItem getItem(final int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Register a list of items to be shown for this adapter. */
    public void setItems(@NonNull final List<ActionMenuItem> items) {
        // The old count must be read before clear, since it sizes the removal notice; for example,
        // with 5 old and 3 new items, range 0 to 5 is removed, then 3 are inserted.
        final int previousItemCount = this.items.size();

        this.items.clear();
        this.items.addAll(items);

        notifyItemRangeRemoved(0, previousItemCount);
        notifyItemRangeInserted(0, items.size());
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final ActionMenuItem item = items.get(position);
        holder.item.setLabel(item.getLabel());
        holder.item.setIcon(item.getIcon());
        holder.item.setEnabled(item.isEnabled());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // All cells share one view type, so viewType is ignored.
        return new ItemViewHolder(new GridListItem(parent.getContext()));
    }
}
