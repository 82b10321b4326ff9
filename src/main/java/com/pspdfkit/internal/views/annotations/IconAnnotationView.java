/*
 * Uses the base icon view unchanged; the constructor hands it only the context.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/** Shows a note or file annotation with the icon its icon name stands for. */
public class IconAnnotationView extends BaseIconAnnotationView {
    public IconAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration) {
        super(context);
    }
}
