package com.pspdfkit.listeners;

/** A {@link DocumentListener} to extend with only the methods needed. */
public class SimpleDocumentListener implements DocumentListener {
}
