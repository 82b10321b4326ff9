package com.pspdfkit.annotations.actions;

/** What an action was run for, such as the annotation whose action it is. */
public final class ActionSender {
}
