/*
 * Feeds a document outline tree to a RecyclerView as a flat, indented list whose groups can be
 * collapsed and expanded. At construction the tree is wrapped in OutlineView nodes and flattened
 * depth-first on a background scheduler. Groups whose element is not marked expanded are
 * collapsed, and the result is handed to the superclass on the main thread. shallowList keeps
 * every node in that depth-first order. It is the source both for case-insensitive title
 * filtering, which shows each match with its ancestors, and for refilling the list when filtering
 * ends. Row taps report the underlying OutlineElement, and taps on the group arrow toggle a group
 * with a rotation animation, one at a time and never while filtering.
 */
package com.pspdfkit.internal.views.adapters;

import androidx.core.util.Pair;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutlineAdapter extends MultilevelExpandableIndentableListAdapter {

    /**
     * Called on the main thread after the initial list has been handed over and the initial filter
     * has been started, so a non-empty filter's results may still be pending.
     */
    public interface OnLoadingOutlineListCompleted {
        void onLoadingOutlineListCompleted();
    }

    /**
     * Told whether to show an empty-result message: true only when a non-empty filter found no
     * matches, false for an empty query and when leaving filter mode.
     */
    public interface OnNoMatchesFoundListener {
        void showEmptyMessage(boolean show);
    }

    /**
     * Receives the OutlineElement behind a tapped row, not the OutlineView wrapper.
     */
    public interface OnMultilevelItemClickListener {
        void onOutlineElementContainerClick(OutlineElement element);
    }

    public static class OutlineElementViewHolder extends RecyclerView.ViewHolder {

        TextView outlineText;
        TextView pageLabel;
        LinearLayout container;
        ImageView expandGroup;
        View view;

        /**
         * The arrow background is always cleared to transparent, and a groupIndicatorIconColor of
         * 0 leaves the arrow drawable untinted.
         */
        OutlineElementViewHolder(View view, int groupIndicatorIconColor) {
            super(view);
            this.view = view;
            outlineText = (TextView) view.findViewById(R.id.pspdf__outline_text);
            pageLabel = (TextView) view.findViewById(R.id.pspdf__outline_page_number);
            container = (LinearLayout) view.findViewById(R.id.pspdf__outline_bookmark_item_container);
            expandGroup = (ImageView) view.findViewById(R.id.pspdf__outline_expand_group);

            expandGroup.setBackgroundColor(0);
            if (groupIndicatorIconColor != 0) {
                expandGroup.setImageDrawable(ViewUtils.tintDrawable(expandGroup.getDrawable(), groupIndicatorIconColor));
            }
        }

        /**
         * Only left padding is kept; top, right and bottom are reset to 0, replacing any padding
         * from the layout.
         */
        public void setPaddingLeft(final int padding) {
            view.setPadding(padding, 0, 0, 0);
        }
    }

    /**
     * Tree node wrapping an OutlineElement with its depth, parent and child nodes. The group size
     * holds how many rows are hidden under it, with 0 meaning expanded.
     */
    private static class OutlineView implements ExpandableItem {

        final OutlineElement outlineElement;

        private final OutlineView parent;
        int indentation;
        private final List<OutlineView> children;
        private int collapsedGroupSize;

        /**
         * Builds the whole subtree recursively, each child one level deeper with this node as
         * parent; a root gets indentation 0 and a null parent.
         */
        private OutlineView(OutlineElement element, int indentation, OutlineView parent) {
            outlineElement = element;
            this.indentation = indentation;
            children = new ArrayList<>(element.getChildren().size());
            this.parent = parent;
            initChildren();
        }

        /**
         * Copies a node for filter results: the children list is shared, not copied, and the group
         * size is reset to 0 so the copy starts expanded. Since equality ignores group size, the
         * copy equals its source.
         */
        private OutlineView(final OutlineView outlineView) {
            outlineElement = outlineView.outlineElement;
            indentation = outlineView.indentation;
            children = outlineView.getChildren();
            parent = outlineView.parent;
            collapsedGroupSize = 0;
        }

        private void initChildren() {
            for (OutlineElement element : outlineElement.getChildren()) {
                children.add(new OutlineView(element, indentation + 1, this));
            }
        }

        /**
         * Compares depth, element and the parent chain recursively, so nodes are equal only at the
         * same tree path. indexOf and remove on the lists and the collapsed-bindings HashMap all
         * rely on this.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) { return true; }
            if (!(other instanceof OutlineView)) { return false; }

            final OutlineView that = (OutlineView) other;
            return indentation == that.indentation
                && outlineElement.equals(that.outlineElement)
                && (parent != null ? parent.equals(that.parent) : that.parent == null);
        }

        /**
         * Matches equals by folding in the parent's hash, so computing it walks up to the root.
         */
        @Override
        public int hashCode() {
            int result = indentation;
            result = 31 * result + outlineElement.hashCode();
            result = 31 * result + (parent != null ? parent.hashCode() : 0);
            return result;
        }

        @Override
        public List<OutlineView> getChildren() {
            return children;
        }

        @Override
        public void setIndentation(int indentation) {
            this.indentation = indentation;
        }

        @Override
        public int getIndentation() {
            return indentation;
        }

        @Override
        public int getGroupSize() {
            return collapsedGroupSize;
        }

        /**
         * A childless node, or any node with size 0, reads as expanded.
         */
        @Override
        public boolean isGroupCollapsed() {
            return collapsedGroupSize > 0;
        }

        @Override
        public void setGroupSize(int size) {
            collapsedGroupSize = size;
        }

    }

    /**
     * Both view types use the same layout; only groups keep a visible arrow.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Length of the arrow rotation; further toggles are refused until it ends.
     */
    private static final long GROUP_INDICATOR_ANIMATION_MS = 150;
    /**
     * Indent per depth level, converted to pixels once in the constructor.
     */
    private static final int HIERARCHY_INSET_DP = 16;

    private final RecyclerView recyclerView;
    private final OnMultilevelItemClickListener onMultilevelItemClickListener;
    private final OnNoMatchesFoundListener onNoMatchesFoundListener;
    private final OnLoadingOutlineListCompleted onLoadingOutlineListCompleted;
    private final LayoutInflater inflater;
    private final int insetPx;
    private boolean showPageLabels;
    /**
     * 0 means no tint; read only when a holder is created.
     */
    private int groupIndicatorIconColor = 0;
    /**
     * Used for title and page label whenever an element's color is exactly black.
     */
    private int defaultTextColor;
    /**
     * Pending filter job, disposed before each new filter and on exit so a stale result cannot
     * replace a newer list.
     */
    private Disposable filterSubscription;
    /**
     * Set while an arrow animation runs; compareAndSet in the click handler lets only one toggle
     * start at a time.
     */
    private final AtomicBoolean isAnimationInProgress;
    /**
     * Every OutlineView of the tree in depth-first pre-order, parents before children, filled
     * during the initial build.
     */
    private final ArrayList<OutlineView> shallowList;
    /**
     * True while filter results are shown; it disables the group arrows and is cleared only by
     * exitFilterMode.
     */
    private boolean filterMode = false;

    public OutlineAdapter(Context context,
                          List<OutlineElement> elements,
                          RecyclerView recyclerView,
                          OnMultilevelItemClickListener onMultilevelItemClickListener,
                          OnNoMatchesFoundListener onNoMatchesFoundListener,
                          OnLoadingOutlineListCompleted onLoadingOutlineListCompleted,
                          String initialFilter) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        insetPx = ViewUtils.dpToPx(context, HIERARCHY_INSET_DP);
        this.recyclerView = recyclerView;
        this.onMultilevelItemClickListener = onMultilevelItemClickListener;
        this.onNoMatchesFoundListener = onNoMatchesFoundListener;
        this.onLoadingOutlineListCompleted = onLoadingOutlineListCompleted;

        isAnimationInProgress = new AtomicBoolean(false);
        shallowList = new ArrayList<>();

        // The list fills asynchronously, so the adapter stays empty until the main-thread callback
        // in buildExpandableList runs; initialFilter must be non-null because isEmpty is called on
        // it.
        buildExpandableList(elements, initialFilter);
    }

    /**
     * Case-insensitive substring test. Start positions run from the last one where other still
     * fits down to 0, and regionMatches is tried only where the char equals other's first char in
     * lower or upper case. For "Chapter One" and "one" the scan starts at 8, where 'O' matches and
     * the region matches. A null self gives false, an empty other true, and an other longer than
     * self starts the loop below 0 and gives false.
     */
    private static boolean containsIgnoreCase(String self, @NonNull String other) {
        if (self == null) { return false; }

        final int length = other.length();
        if (length == 0) { return true; }

        final char firstLo = Character.toLowerCase(other.charAt(0));
        final char firstUp = Character.toUpperCase(other.charAt(0));

        for (int i = self.length() - length; i >= 0; i--) {
            final char ch = self.charAt(i);
            if ((ch != firstLo) && (ch != firstUp)) { continue; }
            if (self.regionMatches(true, i, other, 0, length)) { return true; }
        }
        return false;
    }

    /**
     * Read at bind time, so it affects rows bound afterwards.
     */
    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    /**
     * Read at bind time through getPageLabelOrPageNumber.
     */
    public void setShowPageLabels(boolean showPageLabels) {
        this.showPageLabels = showPageLabels;
    }

    /**
     * Check if the parent of this element exists in a list and if it doesn't, add it to the list.
     *
     * @param element element that we are trying to insert as an item
     * @param list    the list where we want to insert the {@param element}
     */
    private void addParents(OutlineView element, ArrayList<OutlineView> list) {
        // Reaching past a root gives null, which ends the recursion.
        if (element == null) { return; }

        // Recursing to the root first puts ancestors into the list top-down before the match. An
        // absent ancestor is added as an expanded copy. One already present, such as a parent
        // whose own title matched and was added collapsed, is expanded again so its matching
        // descendant shows. Since shallowList is pre-order, a node is handled as a match before
        // any descendant pulls it in, so nothing is added twice.
        final OutlineView parent = parentOf(element);
        addParents(parent, list);
        final int index = list.indexOf(element);
        if (index == -1) {
            list.add(new OutlineView(element));
        } else {
            expandSearched(list.get(index));
        }
    }

    /**
     * Builds the deeply-nested list of {@link OutlineElement}s we get from the
     * top-level document into a one-dimensional ArrayList.
     * <p>
     * Elements that are not marked as expanded are collapsed in the resulting list.
     */

    private void buildExpandableList(final List<OutlineElement> elements, final String initialFilter) {
        // The tree is flattened and collapsed on the background scheduler. The result is then
        // delivered on the main thread, where the adapter is filled.
        Single.fromCallable(() -> {
            // shallowList is filled here as a side effect, off the main thread.
            final ArrayList<OutlineView> expandableList = new ArrayList<>();
            final HashMap<ExpandableItem, List<? extends ExpandableItem>> collapsedBindings = new HashMap<>();

            for (int i = 0; i < elements.size(); i++) {
                buildGroup(new OutlineView(elements.get(i), 0, null), expandableList);
            }

            // Every element that is not marked as expanded is collapsed, and the children removed
            // from the list are saved in collapsedBindings.
            for (int i = shallowList.size() - 1; i >= 0; i--) {
                final OutlineView parent = shallowList.get(i);
                if (!parent.outlineElement.isExpanded()) {
                    collapseElement(parent, expandableList, collapsedBindings);
                }
            }
            // A raw Pair is returned and cast back to its typed form in the subscriber.
            return new Pair(expandableList, collapsedBindings);
        })
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(tuple -> {
                @SuppressWarnings("unchecked") final Pair<Collection<ExpandableItem>, HashMap<ExpandableItem, List<? extends ExpandableItem>>> expandableListAndCollapsedBindings =
                    (Pair<Collection<ExpandableItem>, HashMap<ExpandableItem, List<? extends ExpandableItem>>>) tuple;

                // With a non-empty initial filter the collapsed list is never handed over; the
                // filter results fill the adapter instead.
                if (initialFilter.isEmpty()) { addCollapsedList(expandableListAndCollapsedBindings.first, expandableListAndCollapsedBindings.second); }

                // For an empty query this only hides the empty message.
                filter(initialFilter);
                onLoadingOutlineListCompleted.onLoadingOutlineListCompleted();
            });
    }

    /**
     * Builds the one-dimensional list of expanded outline elements.
     *
     * @param element        Element we're building start point for.
     * @param expandableList ArrayList for building outline entries.
     */
    private void buildGroup(OutlineView element, ArrayList<OutlineView> expandableList) {
        // Pre-order: a node is appended before its subtree, keeping parents ahead of children in
        // both lists.
        shallowList.add(element);
        expandableList.add(element);
        for (OutlineView child : element.getChildren()) { buildGroup(child, expandableList); }
    }

    /**
     * Black counts as no color and is replaced by defaultTextColor; every other value is used as
     * is.
     */
    private int getColor(OutlineView element) {
        return element.outlineElement.getColor() != Color.BLACK
            ? element.outlineElement.getColor()
            : defaultTextColor;
    }

    @Override
    public int getItemViewType(int position) {
        final ExpandableItem element = getItemAt(position);
        // Uses the tree's full child list, not the visible rows, so a group keeps its type whether
        // expanded or collapsed.
        if (element.isGroupCollapsed() || element.getChildren().size() != 0) { return VIEW_TYPE_GROUP; }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_GROUP:
                final OutlineView groupItem = (OutlineView) getItemAt(position);
                final OutlineElementViewHolder viewHolder = getOutlineElementViewHolder(holder, groupItem);
                // Arrows cannot be tapped while filter results are shown.
                viewHolder.expandGroup.setClickable(filterMode ? false : true);
                // 180 degrees marks a collapsed group and 0 an expanded one; the click animation
                // flips between these two angles.
                if (groupItem.isGroupCollapsed()) { viewHolder.expandGroup.setRotation(180); } else { viewHolder.expandGroup.setRotation(0); }
                break;
            case VIEW_TYPE_ITEM:
                final OutlineView item = (OutlineView) getItemAt(position);
                // INVISIBLE, unlike GONE, keeps the arrow's space in the row.
                getOutlineElementViewHolder(holder, item).expandGroup.setVisibility(View.INVISIBLE);
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    @NonNull
    private OutlineElementViewHolder getOutlineElementViewHolder(final RecyclerView.ViewHolder holder, final OutlineView outlineView) {
        final OutlineElementViewHolder viewHolder = (OutlineElementViewHolder) holder;
        viewHolder.outlineText.setText(outlineView.outlineElement.getTitle());
        // This text is replaced below for GoTo actions and hidden otherwise.
        viewHolder.pageLabel.setText(outlineView.outlineElement.getPageLabel());

        viewHolder.outlineText.setTextColor(getColor(outlineView));
        viewHolder.outlineText.setTypeface(null, outlineView.outlineElement.getStyle());

        final Action action = outlineView.outlineElement.getAction();
        // Only GoTo actions have a page to show; their label shares the title color, and any other
        // row removes the label from layout.
        if ((action != null) && (action.getType() == ActionType.GOTO)) {
            viewHolder.pageLabel.setVisibility(View.VISIBLE);
            viewHolder.pageLabel.setText(getPageLabelOrPageNumber(outlineView.outlineElement));
            viewHolder.pageLabel.setTextColor(getColor(outlineView));
        } else {
            viewHolder.pageLabel.setVisibility(View.GONE);
        }

        // Indent is depth times insetPx, so with a 16 dp inset depth 2 is 32 dp.
        if (outlineView.getIndentation() == 0) { viewHolder.setPaddingLeft(0); } else {
            viewHolder.setPaddingLeft(insetPx * outlineView.getIndentation());
        }

        return viewHolder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_GROUP:
            case VIEW_TYPE_ITEM:
                // One layout and holder class serve both types; they differ only in how
                // onBindViewHolder treats the arrow.
                final View view = inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, parent, false);
                // The tint is captured now, so later changes to it reach only newly created
                // holders.
                final OutlineElementViewHolder holder = new OutlineElementViewHolder(view, groupIndicatorIconColor);

                final View expandGroup = view.findViewById(R.id.pspdf__outline_expand_group);
                expandGroup.setOnClickListener(v -> {
                    if (filterMode) { return; }

                    // Disallow concurrent toggle group operations until the end of the animation
                    if (isAnimationInProgress.compareAndSet(false, true)) {
                        // The position is read from the row view at tap time because holders are
                        // recycled.
                        toggleGroup(recyclerView.getChildLayoutPosition(view));
                        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(v).setDuration(GROUP_INDICATOR_ANIMATION_MS);
                        // Flips the arrow to the other of the two angles used by onBindViewHolder.
                        final float endValue = v.getRotation() == 180 ? 0 : 180;
                        animation.rotation(endValue).withEndAction(() -> {
                            // The row may have moved or been rebound during the animation, so its
                            // position is read again and, if it passes the range check, the angle
                            // is set from the item's real collapsed state.
                            int position = recyclerView.getChildLayoutPosition(view);
                            if ((position > 0) && (position < getItemCount())) {
                                final ExpandableItem item = getItemAt(position);
                                v.setRotation(item.isGroupCollapsed() ? 180 : 0);
                            }

                            // Signal the end of the animation for concurrent toggle groups
                            isAnimationInProgress.set(false);
                        });
                    }
                });

                view.setOnClickListener(v -> {
                    // -1 is RecyclerView.NO_POSITION, returned while the view has no layout
                    // position.
                    int position = recyclerView.getChildLayoutPosition(view);
                    if ((position != -1) && exists(position)) {
                        final OutlineView element = (OutlineView) getItemAt(position);
                        onMultilevelItemClickListener.onOutlineElementContainerClick(element.outlineElement);
                    }
                });
                return holder;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    /**
     * Formats the page label or page number of a {@link OutlineElement}.
     *
     * @param element OutlineElement we will extract the page label or page number from.
     * @return Page label or the page number (if no page label exists), null if the action on the element is not a goto action.
     */
    private String getPageLabelOrPageNumber(final OutlineElement element) {
        final Action action = element.getAction();
        if ((action == null) || (action.getType() != ActionType.GOTO)) { return null; }

        // Use the page label if it's available and it should be displayed.
        final String pageLabel = element.getPageLabel();
        // With labels enabled and present the label is used; otherwise the 0-based page index plus
        // one, so index 4 shows as "5".
        return pageLabel != null && showPageLabels
            ? pageLabel
            : String.valueOf(((GoToAction) action).getPageIndex() + 1);
    }

    private OutlineView collapseSearched(OutlineView element) {
        // A matched node with children gets its direct child count as group size, so its arrow
        // shows collapsed; its children appear only if they match themselves.
        if ((childrenOf(element) != null) && !childrenOf(element).isEmpty()) { element.setGroupSize(childrenOf(element).size()); }
        return element;
    }

    /**
     * This method collapses the {@param element #OutlineView}
     *
     * @param element     The OutlineView that needs to be collapsed.
     * @param output      The final 1D-ArrayList of elements after collapsing.
     * @param cachedItems The cached Map which holds element-children pairs for the collapsed elements.
     */
    private void collapseElement(final OutlineView element, final ArrayList<OutlineView> output, final HashMap<ExpandableItem, List<? extends ExpandableItem>> cachedItems) {
        // A childless node gets no binding and stays at size 0.
        if ((childrenOf(element) == null) || childrenOf(element).isEmpty()) { return; }

        final List<OutlineView> removed = new ArrayList<>();
        final List<OutlineView> toBeExpanded = new ArrayList<>();

        // Push the children in reverse so they are taken from the end in their original order.
        for (int i = childrenOf(element).size() - 1; i >= 0; i--) { toBeExpanded.add(childrenOf(element).get(i)); }

        // Walk all visible descendants depth-first and remove them from the output.
        int groupSize = 0;
        // For A with children B and C, where B has child D and is expanded, the stack starts as
        // [C, B]; popping B pushes D, giving removal order B, D, C and a size of 3, the same
        // pre-order the rows had.
        while (!toBeExpanded.isEmpty()) {
            final OutlineView current = toBeExpanded.remove(toBeExpanded.size() - 1);
            removed.add(current);
            groupSize++;
            // An already collapsed node's children are not pushed; they are absent from output and
            // stored under that node's own binding.
            if ((childrenOf(current) != null) && !childrenOf(current).isEmpty() && !(current.isGroupCollapsed())) { for (int i = childrenOf(current).size() - 1; i >= 0; i--) { toBeExpanded.add(childrenOf(current).get(i)); } }
            // remove finds the node by OutlineView equality, scanning the list.
            output.remove(current);
        }

        // Bind the collapsed elements to the parent.
        cachedItems.put(element, removed);
        // The size counts every hidden row, not just direct children, unlike collapseSearched.
        element.setGroupSize(groupSize);
    }

    private List<OutlineView> childrenOf(OutlineView element) {
        return element.children;
    }

    private OutlineView parentOf(OutlineView element) {
        return element.parent;
    }

    /**
     * This method expands the {@param element #OutlineView}
     *
     * @param element The OutlineView that needs to be expanded.
     */
    private OutlineView expandSearched(OutlineView element) {
        // Size 0 reads as expanded; no children are inserted into the list here.
        element.setGroupSize(0);
        return element;
    }

    public void exitFilterMode(List<Integer> groups) {
        // A pending filter result is dropped first so it cannot replace the restored list.
        RxJavaUtils.safelyDispose(filterSubscription);
        filterMode = false;
        onNoMatchesFoundListener.showEmptyMessage(false);
        clear();
        // Refills from shallowList, the whole flattened tree, before restoreGroups gets the
        // caller's groups.
        addAll(shallowList);
        restoreGroups(groups, false);
    }

    public void filter(@NonNull String searchQuery) {
        // Drops any earlier query's job so its result never lands after this one.
        RxJavaUtils.safelyDispose(filterSubscription);

        // An empty query leaves the current rows untouched; exitFilterMode is what brings the full
        // list back.
        if (searchQuery.isEmpty()) {
            onNoMatchesFoundListener.showEmptyMessage(false);
            return;
        }

        filterSubscription = Single.fromCallable(() -> {
            // Filter mode starts when the job runs on the scheduler, not when filter is called.
            filterMode = true;
            final ArrayList<OutlineView> output = new ArrayList<>();
            // Because shallowList is pre-order and ancestors precede each match, the output stays
            // in tree order.
            for (OutlineView page : shallowList) {
                if (containsIgnoreCase(page.outlineElement.getTitle(), searchQuery)) {
                    final OutlineView parent = parentOf(page);
                    addParents(parent, output);
                    // Matches go in as copies, so the size set here never touches the nodes in
                    // shallowList.
                    final OutlineView copy = collapseSearched(new OutlineView(page));
                    output.add(copy);
                }
            }
            return output;
        })
            .subscribeOn(Modules.getThreading().getIoScheduler(10))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(output -> {
                // All rows are replaced by the results, and the empty message shows only when
                // nothing matched.
                clear();
                addAll(output);
                onNoMatchesFoundListener.showEmptyMessage(output.isEmpty());
            });
    }

    /**
     * Read only in onCreateViewHolder, so it must be set before holders are created to reach every
     * row.
     */
    public void setGroupIndicatorIconColor(int groupIndicatorIconColor) {
        this.groupIndicatorIconColor = groupIndicatorIconColor;
    }
}
