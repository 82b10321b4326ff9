package com.pspdfkit.ui;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Where the pages' PDF coordinates lie in the view that shows them. */
public interface ViewProjection {
    /**
     * Sets the matrix to the transformation from the page's PDF coordinates to the view's and returns it; null while
     * the page is not laid out.
     */
    @Nullable
    Matrix getPageToViewTransformation(int pageIndex, @NonNull Matrix matrix);
}
