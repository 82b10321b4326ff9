/*
 * Read as one setting; SAVE_IF_SELECTED leaves the choice to the user for each signature.
 */
package com.pspdfkit.configuration.signatures;

/** Whether a newly made electronic signature is kept for later. */
public enum SignatureSavingStrategy {
    ALWAYS_SAVE,
    NEVER_SAVE,
    /** Saved when the user selects the "save signature" chip. */
    SAVE_IF_SELECTED
}
