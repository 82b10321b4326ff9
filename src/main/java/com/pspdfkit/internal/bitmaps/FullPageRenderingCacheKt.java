/*
 * Holds constants for full-page rendering cache keys and a hash that folds eleven render settings
 * into one int.
 */
package com.pspdfkit.internal.bitmaps;

import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig;

import java.util.Objects;

public final class FullPageRenderingCacheKt {

    /**
     * The document uid fills %s and the page index fills %d, so uid "abc" and page 3 give
     * d[abc]p[3].
     */
    private static final String CACHE_KEY_PATTERN = "d[%s]p[%d]";
    private static final int DEFAULT_CACHE_SIZE = 10;

    /**
     * Booleans and ints are boxed because Objects.hash takes Object varargs, and argument order
     * changes the result. Two configs that differ only in, say, invert colors hash differently,
     * while equal settings always hash the same; distinct settings can still collide.
     */
    static final int calculateCacheHash(InternalPageRenderConfig internalPageRenderConfig) {
        return Objects.hash(
                internalPageRenderConfig.getDrawRedactAsRedacted(),
                Boolean.valueOf(internalPageRenderConfig.getInvertColors()),
                Boolean.valueOf(internalPageRenderConfig.getToGrayscale()),
                internalPageRenderConfig.getExcludedAnnotationTypes(),
                internalPageRenderConfig.getExcludedAnnotations(),
                Integer.valueOf(internalPageRenderConfig.getFormHighlightColor()),
                Integer.valueOf(internalPageRenderConfig.getFormItemHighlightColor()),
                Integer.valueOf(internalPageRenderConfig.getFormRequiredFieldBorderColor()),
                Integer.valueOf(internalPageRenderConfig.getSignHereOverlayBackgroundColor()),
                Boolean.valueOf(internalPageRenderConfig.getShowSignHereOverlay()),
                internalPageRenderConfig.getPdfDrawables());
    }
}
