/*
 * Keeps the shown items in one list and, for each collapsed group, the items cut from below it in
 * a map keyed by that group. toggleGroup and restoreGroups change both collections and then report
 * the change to RecyclerView, while collapse does the cutting for both. A hidden list is stored
 * with the nested groups inside it still collapsed, so expanding an outer group brings its inner
 * groups back as they were.
 */
package com.pspdfkit.internal.views.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a tree as a list of indented items. A collapsed group keeps the items hidden below it (its descendants
 * that were shown, in list order) and puts them back when it is expanded.
 */
public abstract class MultilevelExpandableIndentableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The items shown, in list order. */
    private final List<ExpandableItem> items = new ArrayList<>();

    /** The items hidden below each collapsed group. */
    private final Map<ExpandableItem, List<? extends ExpandableItem>> collapsedItems = new HashMap<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    public ExpandableItem getItemAt(int position) {
        return items.get(position);
    }

    public boolean exists(int position) {
        return position >= 0 && position < items.size();
    }

    public void clear() {
        items.clear();
        // Hidden lists are dropped together with the items, so no group keeps descendants that are
        // no longer in the list.
        collapsedItems.clear();
        notifyDataSetChanged();
    }

    public void addAll(@NonNull Collection<? extends ExpandableItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Adds the items shown and, for each collapsed group among them, the items hidden below it. */
    public void addCollapsedList(@NonNull Collection<ExpandableItem> newItems, @NonNull Map<ExpandableItem, List<? extends ExpandableItem>> collapsed) {
        items.addAll(newItems);
        collapsedItems.putAll(collapsed);
        notifyDataSetChanged();
    }

    /** Expands the collapsed group at the position, or collapses the expanded one. */
    public void toggleGroup(int position) {
        if (!exists(position)) return;
        final ExpandableItem group = items.get(position);
        if (group.isGroupCollapsed()) {
            // remove takes the hidden list out of the map; it is null when no list was stored for
            // this group, and then only the group's row is redrawn.
            final List<? extends ExpandableItem> hidden = collapsedItems.remove(group);
            group.setGroupSize(0);
            if (hidden != null) {
                // The hidden items go back directly below the group, in the order they had before.
                items.addAll(position + 1, hidden);
                notifyItemRangeInserted(position + 1, hidden.size());
            }
            notifyItemChanged(position);
        } else if (collapse(position)) {
            // collapse has just set the group size to the number of hidden items, which is the
            // range removed.
            notifyItemRangeRemoved(position + 1, group.getGroupSize());
            notifyItemChanged(position);
        }
    }

    /**
     * Expands every group of the list, then collapses the groups at the given positions of the expanded list, the
     * inner ones first. With animate, each collapse is announced as removed items; else the list is redrawn once.
     */
    public void restoreGroups(@NonNull List<Integer> collapsedGroupPositions, boolean animate) {
        // Every item is shown now, so no group hides any.
        collapsedItems.clear();
        for (ExpandableItem item : items) {
            item.setGroupSize(0);
        }
        // A copy is sorted, so the caller's list keeps its own order.
        final List<Integer> positions = new ArrayList<>(collapsedGroupPositions);
        // Collapsing from the last position backwards keeps earlier positions valid and folds
        // inner groups into their parents' hidden lists. Example: with items A(0), B(1), C(2),
        // D(1), E(0) and positions 0 and 1, B first hides C, giving A, B, D, E; then A hides B and
        // D, giving A, E, and B keeps C.
        Collections.sort(positions, Collections.reverseOrder());
        for (int position : positions) {
            // Positions outside the list, and groups with nothing deeper below them, are skipped.
            if (exists(position) && collapse(position) && animate) {
                notifyItemRangeRemoved(position + 1, items.get(position).getGroupSize());
            }
        }
        // Without animation, one full refresh replaces the per-group removal notices.
        if (!animate) notifyDataSetChanged();
    }

    /** Hides the items below the group that are deeper than it; false if there are none. */
    private boolean collapse(int position) {
        final ExpandableItem group = items.get(position);
        int end = position + 1;
        // Descendants are the run of deeper items directly after the group, ended by the first
        // item at the group's depth or shallower. In the example above, A's run stops at E and B's
        // run stops at D.
        while (end < items.size() && items.get(end).getIndentation() > group.getIndentation()) {
            end++;
        }
        if (end == position + 1) return false;
        // The sublist is a view of items, so it is copied before its range is cleared.
        final List<ExpandableItem> descendants = new ArrayList<>(items.subList(position + 1, end));
        items.subList(position + 1, end).clear();
        collapsedItems.put(group, descendants);
        group.setGroupSize(descendants.size());
        return true;
    }
}
