package com.pspdfkit.internal.views.annotations;

import androidx.annotation.Nullable;

import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;

/** Makes the views that show annotations over the pages. */
public interface AnnotationViewsFactory {
    /** How the views it makes draw their annotations; null draws from appearance streams. */
    void setAnnotationOverlayRenderStrategy(@Nullable AnnotationOverlayRenderStrategy strategy);

    /** The fragment's views are gone: let go of the recycled views. */
    void onDestroyViews();
}
