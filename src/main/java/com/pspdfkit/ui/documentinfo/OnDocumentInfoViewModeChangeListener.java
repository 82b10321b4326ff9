package com.pspdfkit.ui.documentinfo;

/** Told when the document info view enters or leaves its editing mode. */
public interface OnDocumentInfoViewModeChangeListener {
    /** Returns true to keep the view from entering editing mode. */
    boolean onDocumentInfoViewEditingModeEnter();

    /** Returns true to keep the view from leaving editing mode (and saving the changes). */
    boolean onDocumentInfoViewEditingModeExit();
}
