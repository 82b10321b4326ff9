package com.pspdfkit.internal.views.forms;

/**
 * Base class for all form fill elements.
 */
public abstract class FormElementBase {
}
