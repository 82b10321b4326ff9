/*
 * Differs from its base only in taking the document from the fragment. Objects.requireNonNull
 * throws a NullPointerException at construction when the fragment has no document yet.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;

import java.util.Objects;

/** Shows a redaction annotation, as the engine draws it, over the document of the fragment. */
public class RenderedRedactionAnnotationView extends RenderedAnnotationView {
    public RenderedRedactionAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration, @NonNull PdfFragment fragment) {
        super(context, configuration, Objects.requireNonNull(fragment.getDocument()));
    }
}
