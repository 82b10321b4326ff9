/*
 * Finds and extends text markup annotations of the redact, highlight, squiggly, strikeout and
 * underline types. getOverlappingMarkupAnnotation blocks while it scans a page for the first
 * annotation with the same type, color and alpha whose bounding box intersects any given rect, and
 * returns a shared empty underline named BASE_RECT_DEFAULT_NAME when none match.
 * mergeRectsIntoAnnotation appends rects to such an annotation and prunes the combined list.
 */
package com.pspdfkit.internal.annotations.markup;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.utilities.RectUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public final class MarkupAnnotationUtils {
    /**
     * Only these types are accepted; any other type raises IllegalArgumentException before the
     * page is read.
     */
    private static final EnumSet<AnnotationType> markupTypes = EnumSet.of(
        AnnotationType.REDACT,
        AnnotationType.HIGHLIGHT,
        AnnotationType.SQUIGGLY,
        AnnotationType.STRIKEOUT,
        AnnotationType.UNDERLINE);
    public static final String BASE_RECT_DEFAULT_NAME = "com.pspdfkit.internal.annotations.markup.default-rect-name";
    /**
     * Returned instead of null when nothing matches: an underline on page 0 with no rects.
     */
    public static final BaseRectsAnnotation defaultBaseAnnotation = new UnderlineAnnotation(0, Collections.<RectF>emptyList());

    public static BaseRectsAnnotation getOverlappingMarkupAnnotation(
        @NonNull PdfDocument document, int page, @NonNull AnnotationType type, @ColorInt int color,
        @FloatRange(from = 0.0, to = 1.0) float alpha, @NonNull List<RectF> containingRects) {

        if (!MarkupAnnotationUtils.markupTypes.contains(type)) {
            throw new IllegalArgumentException(String.format("The passed annotation type (%s) is not a markup annotation (%s)", type,
                MarkupAnnotationUtils.markupTypes));
        }

        // The name is reapplied on every call, before the search, so the fallback result always
        // carries it.
        MarkupAnnotationUtils.defaultBaseAnnotation.setName(BASE_RECT_DEFAULT_NAME);
        // blockingFirst holds the calling thread until the first match arrives or the stream ends.
        return document.getAnnotationProvider().getAnnotationsAsync(page)
            .flatMap(annotations -> Observable.fromIterable(annotations)) // flatten the list of annotations into a stream
            .filter(annotation -> {
                // The type check comes before the cast, so the cast only meets annotations of one
                // of the markup types above.
                if (annotation.getType() != type) {
                    return false;
                }
                final BaseRectsAnnotation baseRectsAnnotation = (BaseRectsAnnotation) annotation;
                if (baseRectsAnnotation.getColor() != color) {
                    return false;
                }
                // Alpha is compared by exact float equality.
                if (baseRectsAnnotation.getAlpha() != alpha) {
                    return false;
                }

                final RectF baseRectsBoundingBox = baseRectsAnnotation.getBoundingBox();
                // sort swaps edges so that left <= right and top <= bottom, which RectF.intersects
                // expects; (0,10,5,0) becomes (0,0,5,10).
                baseRectsBoundingBox.sort();

                // Reuse this rectangle when testing intersection.
                final RectF rectToTest = new RectF();
                // An empty containingRects matches nothing, which yields the fallback annotation.
                for (RectF rect : containingRects) {
                    rectToTest.set(rect);
                    rectToTest.sort();
                    if (RectF.intersects(rectToTest, baseRectsBoundingBox)) {
                        return true;
                    }
                }

                return false;
            })
            .cast(BaseRectsAnnotation.class)
            .blockingFirst(MarkupAnnotationUtils.defaultBaseAnnotation);
    }

    /**
     * Adds new rects to an existing annotation, the configuration has to be compatible.
     *
     * @param existingAnnotation A base rect that has to be compatible in terms of annotation type
     * and its configuration.
     */
    public static void mergeRectsIntoAnnotation(@NonNull BaseRectsAnnotation existingAnnotation,
        @NonNull List<RectF> newRects) {

        final List<RectF> rects = existingAnnotation.getRects();
        // When the annotation reports no rect list, it is left unchanged.
        if (rects == null) {
            return;
        }

        // Existing rects come first and new ones after; RectUtils.removeContainedPdfRects prunes
        // the combined list before it replaces the annotation's rects.
        List<RectF> mergedRects = RectUtils.copyList(rects);
        mergedRects.addAll(RectUtils.copyList(newRects));
        RectUtils.removeContainedPdfRects(mergedRects);
        existingAnnotation.setRects(mergedRects);
    }
}
