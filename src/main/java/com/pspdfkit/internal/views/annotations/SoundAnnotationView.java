/*
 * Adds nothing to the base icon view; the constructor hands it only the context.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/** Shows a sound annotation with the sound icon. */
public class SoundAnnotationView extends BaseIconAnnotationView {
    public SoundAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration) {
        super(context);
    }
}
