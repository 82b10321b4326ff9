/*
 * Base for PDF actions. It holds a read-only list of follow-up actions that each subclass passes
 * up, and each subclass names its kind through getType.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/** A PDF action, run when a link, an outline element or a form field is used; it may run further actions after it. */
public abstract class Action {
    @NonNull private final List<Action> subActions;

    protected Action(@Nullable List<Action> subActions) {
        // Null becomes the shared empty list. Otherwise the caller's list is wrapped read-only but
        // not copied, so later changes the caller makes to it still show through.
        this.subActions = subActions == null ? Collections.emptyList() : Collections.unmodifiableList(subActions);
    }

    @NonNull
    public abstract ActionType getType();

    /** The actions run after this one. */
    @NonNull
    public List<Action> getSubActions() {
        return subActions;
    }
}
