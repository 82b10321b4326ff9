/*
 * Creates highlight annotations for the highlight tool. It builds on the markup mode handler base,
 * which supplies pageIndex, and only names the tool and handler type and builds the annotation
 * object.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * Page mode handler for highlight annotations.
 */
public class HighlightAnnotationModeHandler extends MarkupAnnotationModeHandler {

    public HighlightAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler specialModeHandler,
            @NonNull AnnotationToolVariant annotationToolVariant) {
        super(specialModeHandler, annotationToolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.HIGHLIGHT;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.HIGHLIGHT_ANNOTATIONS;
    }

    @Nullable
    @Override
    protected HighlightAnnotation createAnnotation(@NonNull List<RectF> highlightedTextRects) {
        // An empty rectangle list yields null, so no annotation is created; otherwise a highlight
        // is made on pageIndex, starting from a new empty rectangle list.
        if (!highlightedTextRects.isEmpty()) {
            return new HighlightAnnotation(pageIndex, new ArrayList<>());
        }
        return null;
    }
}
