/*
 * Lets the list adapter read an item's children and depth and record its collapsed group; the
 * adapter sets the group size when it collapses or expands an item and asks isGroupCollapsed which
 * of the two a tap should do.
 */
package com.pspdfkit.internal.views.adapters;

import java.util.List;

/** An item of a tree shown as an indented list, whose children can be collapsed into it. */
public interface ExpandableItem {

    List<? extends ExpandableItem> getChildren();

    /** The item's depth in the tree: 0 for the roots. */
    int getIndentation();

    void setIndentation(int indentation);

    /** How many items below this one are hidden while it is collapsed; 0 when it is expanded. */
    int getGroupSize();

    void setGroupSize(int size);

    boolean isGroupCollapsed();
}
