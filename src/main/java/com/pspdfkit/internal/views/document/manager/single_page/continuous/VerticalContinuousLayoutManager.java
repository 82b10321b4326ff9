package com.pspdfkit.internal.views.document.manager.single_page.continuous;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View.MeasureSpec;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * Lays out all pages in one vertical column; pagesY holds each page's top offset at unit zoom,
 * including the spacing gaps.
 */
public final class VerticalContinuousLayoutManager extends ContinuousLayoutManager {

    private final int[] pagesY;
    private final PointF focusedPdfPoint = new PointF();
    private final PointF tempPoint = new PointF();
    private final Matrix tempMatrix = new Matrix();

    public VerticalContinuousLayoutManager(final DocumentView documentView,
                                           final int screenWidth, final int screenHeight,
                                           final float defaultZoomScale,
                                           final float minZoomScale,
                                           final float maxZoomScale, final int pageSpacing,
                                           final boolean isDocumentSnappingEnabled,
                                           final PageIndexConverter pageIndexConverter) {
        super(documentView, screenWidth, screenHeight, defaultZoomScale, minZoomScale, maxZoomScale,
                pageSpacing, isDocumentSnappingEnabled, pageIndexConverter);

        // Find the widest page.
        for (Size size : pageSizes) {
            if (size.width > layoutWidth) {
                layoutWidth = size.width;
            }
        }

        // Compute layout width at the default zoom and x layout position.
        layoutWidth *= defaultZoomScale;
        // Centers the layout horizontally; when the widest page is wider than the screen this goes
        // negative, e.g. screen 1000, layout 1200 gives -100.
        layoutX = (screenWidth - (int) layoutWidth) / 2;

        // Precalculate Y positions of pages.
        int documentPageCount = document.getPageCount();
        // Assumes at least one page; with zero pages both pagesY[0] and the height computation
        // below index out of bounds.
        pagesY = new int[documentPageCount];
        pagesY[0] = 0;
        for (int page = 1; page < documentPageCount; page++) {
            // Offsets are cumulative and truncated to int per page, e.g. heights 800.6 and 900
            // with spacing 20 give tops 0, 820, 1740.
            pagesY[page] =
                    pagesY[page - 1] + (int) pageSizes.get(page - 1).height + pageSpacing;
        }

        // Compute layout height at the default zoom.
        origLayoutHeight = layoutHeight =
                (pagesY[documentPageCount - 1] + pageSizes.get(documentPageCount - 1).height) *
                        defaultZoomScale;
        origLayoutWidth = layoutWidth;
    }

    @Override
    public boolean onScroll(final int distanceX, final int distanceY) {
        layoutScroller.forceFinished(true);
        // A diagonal drag on a layout no wider than the screen drops the horizontal part, so the
        // centered column does not drift sideways.
        layoutScroller.startScroll(layoutX, layoutY, -(distanceX != 0 && distanceY != 0 && screenWidth >= layoutWidth ? 0 : distanceX),
                -distanceY, 0);
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onFling(final int velocityX, final int velocityY) {
        if (wasZooming) {
            return false;
        }

        // Trigger scroll.
        layoutScroller.forceFinished(true);
        if (screenWidth > layoutWidth) {
            // Same rule as scrolling: when the layout fits the screen width, diagonal flings move
            // only vertically.
            layoutScroller.fling(layoutX, layoutY, -(velocityX != 0 && velocityY != 0 ? 0 : velocityX), -velocityY);
        } else {
            layoutScroller.fling(layoutX, layoutY, -velocityX, -velocityY);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onDoubleTap(final int x, final int y) {
        if (super.onDoubleTap(x, y)) {
            return true;
        }
        int focusX;
        if (zoomScale != defaultZoomScale) {
            // layoutWidth divided by zoomScale is the width at scale 1, so these are the bounds
            // that layout would have after zooming back out.
            int previousCenter = (screenWidth - (int) (layoutWidth / zoomScale)) / 2;
            int middlePoint = (screenWidth - (int) (layoutWidth / zoomScale)) / 2 + (int) (layoutWidth / zoomScale);
            focusX = Zoomer.calculateZoomOutPivot(previousCenter, middlePoint, layoutX, layoutX + (int) layoutWidth);
            zoomer.performZoom(focusX, y, zoomScale, defaultZoomScale, 400);
        } else {
            // Zoom to 250% if page is not too wide.
            float scale = zoomScale * 2.5f;
            // Clamps the focus so the zoomed layout keeps its edges inside the screen; if the
            // layout is too wide for any valid range, zoom around the center.
            int leftLimit = (int) ((scale / (scale - 1)) * layoutX);
            int rightLimit = screenWidth - leftLimit;
            if (leftLimit >= rightLimit) {
                focusX = screenWidth / 2;
            } else {
                focusX = MathUtils.clamp(x, leftLimit, rightLimit);
            }
            zoomer.performZoom(focusX, y, zoomScale, scale, 400);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(final float scale, final float focusX, final float focusY) {
        wasZooming = isZooming = true;

        // Remember the gesture start position.
        startFocusX = focusX;
        startFocusY = focusY;

        // Remember the current page and focus position.
        focusedPage = getCurrentPageIndex();
        // Stores the PDF point under the fingers at gesture start; onScale scrolls so that point
        // stays under the focus.
        focusedPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(focusedPdfPoint, tempMatrix);

        return true;
    }

    @Override
    public boolean onScale(final float scaleFactor, final float focusX, final float focusY) {
        isZooming = true;

        // Remember the previous scale.
        float previousZoomScale = zoomScale;

        // Scale and make sure the scale is within bounds.
        float newZoomScale = MathUtils.clamp(zoomScale * scaleFactor, minZoomScale, maxZoomScale);
        // Already at a zoom bound, so nothing moves and no relayout is needed.
        if (newZoomScale == previousZoomScale) {
            return true;
        }

        // Update the zoom scale and adjust page sizes to match the new scale.
        float normalizedScaleFactor = (newZoomScale / previousZoomScale);

        // Apply the scale.
        zoomScale = newZoomScale;

        // Calculate the page height. We need to subtract the page spacing
        // as layoutHeight includes all the page spacing.
        float totalHeight = pageSpacing * (dv.getPageCount() - 1);
        float pageHeight = layoutHeight - totalHeight;

        layoutWidth = layoutWidth * normalizedScaleFactor;
        // Only page content scales while the gaps stay fixed, so the spacing total is removed
        // before scaling and added back after.
        layoutHeight = pageHeight * normalizedScaleFactor + totalHeight;

        // Account for how the point we are zooming to has moved. We scroll to have the point
        // under the fingers land on the same PDF point after zooming.
        tempPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(tempPoint, tempMatrix);

        // Transform the points into document view coordinates.
        int newX = (int) TransformationUtils.transformSize(tempPoint.x - focusedPdfPoint.x, tempMatrix);
        // Y is negated because the PDF y axis points up while view y points down.
        int newY = (int) -TransformationUtils.transformSize(tempPoint.y - focusedPdfPoint.y, tempMatrix);

        // Trigger scroll to account for the change of focused point position.
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, newX, newY, 0);

        // Layout the changes.
        for (int i = 0, count = dv.getChildCount(); i < count; i++) {
            PageLayout pageLayout = dv.getChildAt(i);
            measureChild(pageLayout, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            layoutChild(pageLayout);
            ViewCompat.postInvalidateOnAnimation(dv);
        }
        return true;
    }

    @Override
    public void setPage(final int page, final boolean smoothScroll) {
        // Stop any ongoing scroll.
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, 0, -getPageY(page), smoothScroll ? 400 : 0);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    protected void setPageForZooming(final int currentPage) {
        // Centers the page vertically in the view; for pages taller than the view this value is
        // positive and scrolls past the top.
        int margins = (getPageHeight(currentPage) - dv.getHeight()) / 2;
        int newPageY = getPageY(currentPage) + margins;

        // Stop any ongoing scroll.
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, 0, -newPageY, 0);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public int getAdapterIndex(final int focusX, final int focusY) {
        return getPageIndex(focusX, focusY);
    }

    /**
     * Get index of a page at a specific location.
     *
     * @param focusX Scroll coordinate X.
     * @param focusY Scroll coordinate Y.
     * @return Page index.
     */
    @Override
    public int getPageIndex(final int focusX, final int focusY) {
        int first = getPageY(0);

        // If first visible part of layout, return first page.
        if (first >= 0) {
            return 0;
        }
        // If the whole layout fits between the first page top and the screen bottom, the first or
        // last page is returned without searching.
        int last = getPageY(pagesY.length - 1) + getPageHeight(pagesY.length - 1);
        // If last visible part of layout, return last page.
        if (last <= screenHeight) {
            return pagesY.length - 1;
        }

        // Compute view Y by adding the view center y.
        int viewY = screenHeight / 2 + focusY;

        // If outside top, return first page.
        if (viewY < getPageY(0)) {
            return 0;
        }

        for (int i = 0; i < pagesY.length - 1; i++) {
            if (getPageY(i) <= viewY && viewY < getPageY(i + 1)) {
                return i;
            }
        }
        return pagesY.length - 1;
    }

    @Override
    public int getPageX(int pageIndex) {
        Size pageSize = pageSizes.get(pageIndex);
        float pageWidth = pageSize.width * zoomScale;
        float extraScreenSpaceX = (layoutWidth - pageWidth) / 2;
        // Pages wider than the layout are left-aligned instead of getting a negative inset.
        extraScreenSpaceX = Math.max(extraScreenSpaceX, 0);
        return layoutX + (int) extraScreenSpaceX;
    }

    @Override
    public int getPageY(int pageIndex) {
        // Scale the page offsets while keeping the page spacing unscaled.
        return (int) ((pagesY[pageIndex] - pageIndex * pageSpacing) * zoomScale +
                pageIndex * pageSpacing) + layoutY;
    }

    @Override
    public int getMinScrollX() {
        return Math.min(0, screenWidth - (int) layoutWidth);
    }

    @Override
    public int getMaxScrollX() {
        return Math.max(0, screenWidth - (int) layoutWidth);
    }

    @Override
    public int getMinScrollY() {
        // A layout shorter than the screen gets a fixed, centered scroll position: min and max are
        // equal.
        return (int) (layoutHeight > screenHeight ? screenHeight - layoutHeight : (screenHeight - layoutHeight) / 2);
    }

    @Override
    public int getMaxScrollY() {
        return (int) (layoutHeight > screenHeight ? 0 : (screenHeight - layoutHeight) / 2);
    }

    @Override
    public RectF snapRectToPage(final RectF rect) {
        RectF newRect = new RectF(rect);

        // Compute visible rect.
        int currentPageWidth = getPageWidth(getCurrentPageIndex());
        float difX, difY;
        // Shifts the rect up when it passes the layout bottom, otherwise down when its top is
        // above layoutY.
        if (layoutHeight < newRect.bottom) {
            difY = (layoutHeight - newRect.bottom);
        } else {
            difY = -Math.min(newRect.top - layoutY, 0);
        }
        if (currentPageWidth < newRect.width()) {
            // A rect wider than the current page is centered on the page horizontally.
            difX = -(newRect.left + (int) (newRect.width() - currentPageWidth) / 2);
        } else {
            difX = -Math.min(newRect.left, Math.max(newRect.right - currentPageWidth, 0));
        }
        // Fix the rect.
        newRect.top += difY;
        newRect.bottom += difY;
        newRect.left += difX;
        newRect.right += difX;
        return newRect;
    }

    @Override
    public void snapToPage(boolean smoothScroll) {
        // Snap horizontally.
        if (layoutWidth <= screenWidth) {
            // Smaller than screen. Middle align.
            int intendedLayoutX = (screenWidth - (int) layoutWidth) / 2;
            if (intendedLayoutX != layoutX) {
                layoutScroller.forceFinished(true);
                layoutScroller.startScroll(layoutX, layoutY, intendedLayoutX - layoutX, 0, smoothScroll ? 400 : 0);
                ViewCompat.postInvalidateOnAnimation(dv);
            }
        }
    }

}
