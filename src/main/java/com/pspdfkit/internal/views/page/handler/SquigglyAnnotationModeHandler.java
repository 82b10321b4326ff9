/*
 * Supplies the squiggly variant of the markup annotation creation flow: the annotation factory
 * plus the mode type and tool identifiers. createAnnotation returns null when no text rectangles
 * are given; otherwise it builds an annotation on the current page from a new empty list.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.RectF;

import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

public class SquigglyAnnotationModeHandler extends MarkupAnnotationModeHandler {
    public SquigglyAnnotationModeHandler(AnnotationCreationSpecialModeHandler handler, AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @Override
    protected SquigglyAnnotation createAnnotation(List<RectF> textRects) {
        // An empty selection produces null instead of an annotation.
        if (textRects.isEmpty()) {
            return null;
        }
        return new SquigglyAnnotation(this.pageIndex, new ArrayList());
    }

    /**
     * Identifies this handler as the squiggly mode and tool to its callers.
     */
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SQUIGGLY_ANNOTATIONS;
    }

    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUIGGLY;
    }
}
