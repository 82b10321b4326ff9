/*
 * Callback contract for a shown document's lifecycle: loading, saving, taps, page changes, zoom
 * and page redraws. Every method has a default body, so an implementer overrides only what it
 * needs; SimpleDocumentListener adds nothing to this. onDocumentSave can veto a save, and the
 * click methods can consume a tap; the rest are notices.
 */
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

/** Hears what happens to the document shown in a fragment. Every method does nothing by default. */
public interface DocumentListener {
    /**
     * Default bodies let implementations such as SimpleDocumentListener be empty.
     */
    default void onDocumentLoaded(@NonNull PdfDocument document) {}

    default void onDocumentLoadFailed(@NonNull Throwable exception) {}

    /** The changed document is about to be saved; returning false cancels the save. */
    default boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
        // Default true lets every save go ahead.
        return true;
    }

    default void onDocumentSaved(@NonNull PdfDocument document) {}

    default void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {}

    default void onDocumentSaveCancelled(@NonNull PdfDocument document) {}

    /**
     * A tap on a page, with the point in PDF coordinates and the annotation under it, if any.
     * Returning true consumes the tap, so the page doesn't act on it.
     */
    default boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event,
                                @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        // Default false leaves every tap to the page.
        return false;
    }

    /** A tap beside the pages. Returning true consumes it. */
    default boolean onDocumentClick() {
        return false;
    }

    /** The page shown in the middle of the view changed. */
    default void onPageChanged(@NonNull PdfDocument document, int pageIndex) {}

    /** A zoom gesture or animation on the page ended at the scale. */
    default void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scaleFactor) {}

    /** The page's image was drawn anew, for example after an annotation changed. */
    default void onPageUpdated(@NonNull PdfDocument document, int pageIndex) {}
}
