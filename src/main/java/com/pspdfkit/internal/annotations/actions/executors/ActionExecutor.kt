/*
 * Defines objects that run one kind of action, each typed by the action class it handles.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender

/** Runs the actions of one kind; returns whether it ran the action. */
interface ActionExecutor<T : Action> {
    fun executeAction(action: T, sender: ActionSender?): Boolean
}
