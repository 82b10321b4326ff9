package com.pspdfkit.document.sharing;

/** How a shared document is handed to another app. */
public enum ShareAction {
    /** The app shows the document. */
    VIEW,
    /** The app receives the document, to send or keep it. */
    SEND
}
