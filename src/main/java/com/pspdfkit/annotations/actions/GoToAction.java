/*
 * Holds the target page index of a go-to action, fixed when the action is created.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Goes to a page of the document. */
public class GoToAction extends Action {
    private final int pageIndex;

    public GoToAction(int pageIndex) {
        this(pageIndex, null);
    }

    public GoToAction(int pageIndex, @Nullable List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the page index. Sub-actions are ignored, so two actions to the
        // same page with different follow-ups are equal.
        return o instanceof GoToAction && ((GoToAction) o).pageIndex == pageIndex;
    }

    @Override
    public int hashCode() {
        // The page index itself is the hash, which matches equals.
        return pageIndex;
    }
}
