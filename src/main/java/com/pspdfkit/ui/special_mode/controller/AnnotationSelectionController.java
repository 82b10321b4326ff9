package com.pspdfkit.ui.special_mode.controller;

/** Selects annotations on the pages. */
public interface AnnotationSelectionController {
}
