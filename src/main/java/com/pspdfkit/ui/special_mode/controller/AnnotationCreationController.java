package com.pspdfkit.ui.special_mode.controller;

/** Creates annotations with a tool chosen by the user. */
public interface AnnotationCreationController {
}
