/*
 * Static bridge to the package-private parts of HideAction, so code in other packages can build
 * one and read its annotation references. The private constructor prevents instances.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.actions.AnnotationReference;

import java.util.List;

/** Gives the SDK's own code access to the parts of actions that apps don't see. */
public final class ActionAccessors {
    private ActionAccessors() {
    }

    @NonNull
    public static HideAction createHideAction(@NonNull List<AnnotationReference> references, boolean hide, @Nullable List<Action> subActions) {
        return new HideAction(references, hide, subActions);
    }

    @NonNull
    public static List<AnnotationReference> getAnnotationReferences(@NonNull HideAction action) {
        // Reaches the package-private getter, which returns the action's own read-only copy of the
        // references.
        return action.getAnnotationReferences();
    }
}
