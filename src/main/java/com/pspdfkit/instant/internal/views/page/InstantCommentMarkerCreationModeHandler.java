/*
 * Note creation mode that reports the Instant comment marker tool and marks every note it creates
 * as the root of a comment thread. The rest of note creation is reused from its parent.
 */
package com.pspdfkit.instant.internal.views.page;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.NoteCreationModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/** A note tool that starts an Instant comment thread: each note it creates is a comment root. */
public class InstantCommentMarkerCreationModeHandler extends NoteCreationModeHandler {

    public InstantCommentMarkerCreationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        // Overrides the tool so that this mode is told apart from plain note creation.
        return AnnotationTool.INSTANT_COMMENT_MARKER;
    }

    @Override
    protected void prepareNewAnnotationBeforeAdding(@NonNull NoteAnnotation annotation) {
        // The parent's preparation runs first and the marker is set after it, so the mark is added
        // on top of whatever the parent sets up before the note is added.
        super.prepareNewAnnotationBeforeAdding(annotation);
        annotation.getInternal().markAsInstantCommentRoot();
    }
}
