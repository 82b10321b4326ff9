/*
 * Holds one outline entry and, through its children list, a whole subtree. Entries are built from
 * the bottom up: child elements are built first and passed to the parent's Builder.setChildren.
 * build copies the builder's values into an element that can't be changed. A Builder can go on
 * changing without affecting elements already built, except through the children list it shares
 * with them.
 */
package com.pspdfkit.document;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;

import java.util.Collections;
import java.util.List;

/** An entry of the document's outline (table of contents), with the entries below it. */
public final class OutlineElement {
    @NonNull private final String title;
    private final boolean expanded;
    @ColorInt private final int color;
    private final int style;
    @Nullable private final Action action;
    @Nullable private final String pageLabel;
    @NonNull private final List<OutlineElement> children;

    private OutlineElement(@NonNull Builder builder) {
        this.title = builder.title;
        this.expanded = builder.expanded;
        this.color = builder.color;
        this.style = builder.style;
        this.action = builder.action;
        this.pageLabel = builder.pageLabel;
        // The list is wrapped as a read-only view, not copied. If the list passed to setChildren
        // is changed afterwards, this entry's children change with it.
        this.children = Collections.unmodifiableList(builder.children);
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    /** Whether the entries below this one are shown at first. */
    public boolean isExpanded() {
        return expanded;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    /** The title's typeface style: 0 plain, 1 bold, 2 italic, 3 both (as android.graphics.Typeface). */
    public int getStyle() {
        return style;
    }

    /** What the entry does when chosen, mostly going to a page; null for none. */
    @Nullable
    public Action getAction() {
        return action;
    }

    /** The label of the page that the entry goes to, or null. */
    @Nullable
    public String getPageLabel() {
        return pageLabel;
    }

    @NonNull
    public List<OutlineElement> getChildren() {
        return children;
    }

    public static final class Builder {
        @NonNull private final String title;
        /**
         * Defaults to false, so entries start collapsed.
         */
        private boolean expanded;
        /**
         * Opaque black in ARGB, used when no colour is set.
         */
        @ColorInt private int color = 0xFF000000;
        /**
         * Defaults to 0, a plain title.
         */
        private int style;
        @Nullable private Action action;
        @Nullable private String pageLabel;
        /**
         * A shared, empty, unchangeable list, so an entry with no children never holds null.
         */
        @NonNull private List<OutlineElement> children = Collections.emptyList();

        public Builder(@NonNull String title) {
            this.title = title;
        }

        @NonNull
        public Builder setExpanded(boolean expanded) {
            this.expanded = expanded;
            return this;
        }

        @NonNull
        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        @NonNull
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        @NonNull
        public Builder setAction(@Nullable Action action) {
            this.action = action;
            return this;
        }

        @NonNull
        public Builder setPageLabel(@Nullable String pageLabel) {
            this.pageLabel = pageLabel;
            return this;
        }

        @NonNull
        public Builder setChildren(@NonNull List<OutlineElement> children) {
            // Replaces any earlier children rather than adding to them.
            this.children = children;
            return this;
        }

        @NonNull
        public OutlineElement build() {
            return new OutlineElement(this);
        }
    }
}
