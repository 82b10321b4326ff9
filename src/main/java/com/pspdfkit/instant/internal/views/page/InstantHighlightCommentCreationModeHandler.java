/*
 * Highlight tool that builds its annotation with the base highlight handler and then marks it as
 * the root of an Instant comment. It turns off markup merging, so each new highlight stays a
 * separate annotation. Once the highlight is added, it opens the annotation editor for it.
 */
package com.pspdfkit.instant.internal.views.page;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.List;

public class InstantHighlightCommentCreationModeHandler extends HighlightAnnotationModeHandler {

    public InstantHighlightCommentCreationModeHandler(@NonNull AnnotationCreationSpecialModeHandler modeManager, @NonNull AnnotationToolVariant toolVariant) {
        super(modeManager, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.INSTANT_HIGHLIGHT_COMMENT;
    }

    @Override
    protected void onNewAnnotationAdded(@NonNull BaseRectsAnnotation annotation, @NonNull AnnotationCreationSpecialModeHandler handler) {
        super.onNewAnnotationAdded(annotation, handler);
        // The base handling runs first, so the annotation is already added when the editor opens
        // for it.
        handler.showAnnotationEditor(annotation);
    }

    @Nullable
    @Override
    protected HighlightAnnotation createAnnotation(@NonNull List<RectF> rect) {
        final HighlightAnnotation annot = super.createAnnotation(rect);
        // When the base class yields no annotation, null is passed on and nothing is marked.
        if (annot == null) {
            return null;
        }
        annot.getInternal().markAsInstantCommentRoot();
        return annot;
    }

    @Override
    protected boolean mergeMarkupAnnotations() {
        // False keeps each new highlight apart from existing markup instead of merging them.
        return false;
    }
}
