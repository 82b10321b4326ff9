/*
 * Strikes out selected text. The shared markup base handles the text selection. This class only
 * names the tool and page-mode type, and returns an empty strikeout annotation on the current page
 * when some text is selected.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

/** Page mode handler for strikeout annotations. */
public class StrikeoutAnnotationModeHandler extends MarkupAnnotationModeHandler {

    /**
     * Both arguments go straight to the markup base, which keeps them for the creation flow.
     */
    public StrikeoutAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler specialModeHandler,
            @NonNull AnnotationToolVariant annotationToolVariant) {
        super(specialModeHandler, annotationToolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.STRIKEOUT;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.STRIKEOUT_ANNOTATIONS;
    }

    /**
     * Returning null here is how the base learns that an empty selection yields no annotation.
     */
    @Nullable
    @Override
    protected StrikeOutAnnotation createAnnotation(@NonNull List<RectF> selectedTextRects) {
        // The base sets the rects; no text selected makes no annotation.
        return selectedTextRects.isEmpty() ? null : new StrikeOutAnnotation(pageIndex, new ArrayList<>());
    }
}
