package com.pspdfkit.ui.special_mode.controller;

/** Edits the annotations that are selected. */
public interface AnnotationEditingController {
}
