/*
 * Groups a list of edits into a single Edit. Equality and hash code come from the list's contents
 * and order.
 */
package com.pspdfkit.internal.undo;

import java.util.Objects;

import java.util.List;

public class CompoundEdit implements Edit {
    private final List<? extends Edit> edits;

    public CompoundEdit(List<? extends Edit> edits) {
        // The list is stored as passed, so later changes to it also change this edit's equality
        // and hash.
        this.edits = edits;
    }

    public List<? extends Edit> getEdits() {
        return this.edits;
    }

    public int hashCode() {
        return Objects.hash(this.edits);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompoundEdit)) {
            return false;
        }
        return Objects.equals(this.edits, ((CompoundEdit) obj).edits);
    }
}
