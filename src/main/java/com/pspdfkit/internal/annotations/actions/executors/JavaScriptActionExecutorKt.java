/*
 * Holds the fixed set of annotation trigger events for which JavaScript actions are listed as
 * supported, as one package-visible constant list.
 */
package com.pspdfkit.internal.annotations.actions.executors;

import java.util.Arrays;

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;

import java.util.List;

public final class JavaScriptActionExecutorKt {
    /**
     * Arrays.asList returns a fixed-size list, so calling add or remove on this constant throws
     * instead of changing the supported set.
     */
    static final List<AnnotationTriggerEvent> SUPPORTED_TRIGGER_EVENTS = Arrays.asList(new AnnotationTriggerEvent[]{AnnotationTriggerEvent.MOUSE_UP, AnnotationTriggerEvent.MOUSE_DOWN, AnnotationTriggerEvent.RECEIVE_FOCUS, AnnotationTriggerEvent.LOOSE_FOCUS, AnnotationTriggerEvent.CURSOR_ENTERS, AnnotationTriggerEvent.CURSOR_EXITS, AnnotationTriggerEvent.FIELD_FORMAT});
}
