/*
 * Reuses the rendered annotation view and changes only how its bitmap paint blends. With MULTIPLY,
 * each pixel of the bitmap scales the colour beneath it, so a yellow highlight tints black text
 * without covering it.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

/**
 * Shows a text markup annotation (highlight, underline, strike-out, squiggly). Its bitmap is
 * multiplied with the page beneath it, so the marked text stays readable.
 */
public class RenderedMarkupAnnotationView extends RenderedAnnotationView {
    public RenderedMarkupAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
        super(context, configuration, document);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }
}
