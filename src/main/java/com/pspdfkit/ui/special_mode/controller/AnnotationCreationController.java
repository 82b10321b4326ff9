/*
 * Declares the controller that listeners get while annotation creation mode is on. It exposes the
 * fragment's configuration, the annotation manager, the active tool and variant, and a get and set
 * pair for each style property that new annotations take. An annotation inspector can be bound to
 * it to show those properties and unbound again.
 */
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * Creates annotations with a tool chosen by the user, in the style set here (which the user's last
 * choices for the tool start with).
 */
public interface AnnotationCreationController extends FragmentSpecialModeController {

    @NonNull
    PdfConfiguration getConfiguration();

    @NonNull
    AnnotationManager getAnnotationManager();

    /** The tool that creates annotations, or null outside the mode. */
    @Nullable
    AnnotationTool getActiveAnnotationTool();

    /**
     * Never null, even when getActiveAnnotationTool is; AnnotationToolVariant.defaultVariant gives
     * the plain variant.
     */
    @NonNull
    AnnotationToolVariant getActiveAnnotationToolVariant();

    /**
     * unbindAnnotationInspectorController undoes this pairing.
     */
    void bindAnnotationInspectorController(@NonNull AnnotationInspectorController annotationInspectorController);

    void unbindAnnotationInspectorController();

    void toggleAnnotationInspector();

    @ColorInt
    int getColor();

    void setColor(@ColorInt int color);

    @ColorInt
    int getFillColor();

    void setFillColor(@ColorInt int color);

    @ColorInt
    int getOutlineColor();

    void setOutlineColor(@ColorInt int color);

    float getThickness();

    void setThickness(float thickness);

    float getTextSize();

    void setTextSize(float textSize);

    float getAlpha();

    void setAlpha(float alpha);

    @NonNull
    BorderStylePreset getBorderStylePreset();

    void setBorderStylePreset(@NonNull BorderStylePreset borderStylePreset);

    @NonNull
    Font getFont();

    void setFont(@NonNull Font font);

    /**
     * The pair has the same order that setLineEnds takes: first is the start end, second the end.
     */
    @NonNull
    Pair<LineEndType, LineEndType> getLineEnds();

    void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end);

    /**
     * Never null; getRepeatOverlayText gives the flag that goes with this text, so the two are
     * read together.
     */
    @NonNull
    String getOverlayText();

    void setOverlayText(@NonNull String overlayText);

    boolean getRepeatOverlayText();

    void setRepeatOverlayText(boolean repeatOverlayText);

    @NonNull
    MeasurementValueConfiguration getMeasurementValueConfiguration();

    void setMeasurementValueConfiguration(@NonNull MeasurementValueConfiguration measurementValueConfiguration);
}
