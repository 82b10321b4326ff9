/*
 * Lets a creation or editing controller check whether an inspector exists, and show or hide it.
 */
package com.pspdfkit.ui.special_mode.controller;

/** Shows and hides the inspector with the properties of the annotations being created or edited. */
public interface AnnotationInspectorController {

    /** Whether there is an inspector for the current annotations. */
    boolean hasAnnotationInspector();

    /**
     * Flips between shown and hidden; animate chooses an animated change.
     */
    void toggleAnnotationInspector(boolean animate);
}
