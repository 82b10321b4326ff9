/*
 * A single callback that is given an action to run.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;

/** Runs actions, such as those of links. */
public interface ActionResolver {
    void executeAction(@NonNull Action action);
}
