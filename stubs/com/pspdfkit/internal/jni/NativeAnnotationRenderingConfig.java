// Stand-in for the native PDF engine, which can't be had: how an annotation is drawn.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeAnnotationRenderingConfig {
    @NonNull final NativeFormRenderingConfig formRenderingConfig;
    final boolean toGrayscale;
    final boolean invertColors;
    final boolean drawFlattened;
    final boolean renderAnnotationAppearance;
    final boolean drawWithoutBackground;
    @Nullable final Boolean drawRedactAsRedacted;

    public NativeAnnotationRenderingConfig(@NonNull NativeFormRenderingConfig formRenderingConfig, boolean toGrayscale, boolean invertColors,
                                           boolean drawFlattened, boolean renderAnnotationAppearance, boolean drawWithoutBackground,
                                           @Nullable Boolean drawRedactAsRedacted) {
        this.formRenderingConfig = formRenderingConfig;
        this.toGrayscale = toGrayscale;
        this.invertColors = invertColors;
        this.drawFlattened = drawFlattened;
        this.renderAnnotationAppearance = renderAnnotationAppearance;
        this.drawWithoutBackground = drawWithoutBackground;
        this.drawRedactAsRedacted = drawRedactAsRedacted;
    }
}
