package com.pspdfkit.internal.undo;

/** A change to a document that can be undone and redone. */
public interface Edit {
}
