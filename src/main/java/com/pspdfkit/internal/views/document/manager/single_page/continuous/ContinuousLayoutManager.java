package com.pspdfkit.internal.views.document.manager.single_page.continuous;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.utils.Scroller;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out all pages as one strip that moves as a whole: the strip's origin is (layoutX, layoutY)
 * on screen, and the document view itself never scrolls. All pages share one zoom scale. Each
 * page is as wide as the screen at zoom 1.
 */
public abstract class ContinuousLayoutManager extends LayoutManager {
    /** Page sizes in pixels at zoom 1. */
    protected final List<Size> pageSizes;
    protected final Scroller layoutScroller;
    protected final Zoomer zoomer;

    /** Screen position of the strip's top left corner. */
    protected int layoutX = 0;
    protected int layoutY = 0;
    /** Size of the strip at the current zoom. */
    protected float layoutWidth = 0;
    protected float layoutHeight = 0;
    /** Size of the strip at the default zoom. */
    protected float origLayoutWidth = 0;
    protected float origLayoutHeight = 0;

    protected float zoomScale;
    protected boolean isZooming = false;
    /** Set while a zoom gesture runs and until the next down event; flings are ignored then. */
    protected boolean wasZooming = false;
    protected float startFocusX;
    protected float startFocusY;
    protected int focusedPage = PAGE_NOT_SET;

    protected ContinuousLayoutManager(DocumentView documentView, int viewWidth, int viewHeight,
                                      float defaultZoomScale, float minZoomScale, float maxZoomScale,
                                      int pageSpacingPx, boolean isDocumentSnappingEnabled,
                                      PageIndexConverter pageIndexConverter) {
        super(documentView, viewWidth, viewHeight, defaultZoomScale, minZoomScale, maxZoomScale, pageSpacingPx, pageIndexConverter);
        this.zoomScale = defaultZoomScale;
        this.layoutScroller = new Scroller(documentView.getContext());
        this.zoomer = new Zoomer(documentView, this);
        final int pageCount = document.getPageCount();
        pageSizes = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            final Size size = document.getPageSize(i);
            final float scale = viewWidth / size.width;
            pageSizes.add(new Size(size.width * scale, size.height * scale));
        }
    }

    protected abstract int getMinScrollX();

    protected abstract int getMinScrollY();

    @Override
    public boolean computeScroll() {
        if (!layoutScroller.computeScrollOffset()) {
            return false;
        }
        final int newLayoutX = MathUtils.clamp(layoutScroller.getCurrX(), getMinScrollX(), getMaxScrollX());
        final int newLayoutY = MathUtils.clamp(layoutScroller.getCurrY(), getMinScrollY(), getMaxScrollY());
        // A fling that runs into an edge stops there instead of pressing on out of sight.
        if (!isZooming && newLayoutY != layoutScroller.getCurrY()) {
            layoutScroller.forceFinished(true);
        }
        layoutX = newLayoutX;
        layoutY = newLayoutY;
        return true;
    }

    @Override
    public int getSiblingPageIndex(int page) {
        return PAGE_NOT_SET;
    }

    @Override
    public int getPageWidth(int page) {
        return (int) (pageSizes.get(page).width * zoomScale);
    }

    @Override
    public int getPageHeight(int page) {
        return (int) (pageSizes.get(page).height * zoomScale);
    }

    @Override
    public float getZoomScale(int page) {
        return zoomScale;
    }

    @Override
    public Size getUnscaledPageSize(int page) {
        return pageSizes.get(page);
    }

    @Override
    public int getCurrentPageIndex() {
        return getPageIndex(dv.getScrollX(), dv.getScrollY());
    }

    @Override
    public boolean isZooming() {
        return isZooming || !zoomer.isFinished();
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        return getMaxScrollX() - layoutX;
    }

    @Override
    public int getVerticalScrollbarOffset() {
        return getMaxScrollY() - layoutY;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        return Math.max((int) layoutWidth, screenWidth);
    }

    @Override
    public int getVerticalScrollbarRange() {
        return Math.max((int) layoutHeight, screenHeight);
    }

    @Override
    protected int getViewportX(int page) {
        return getPageX(page);
    }

    @Override
    protected int getViewportY(int page) {
        return getPageY(page);
    }

    @Override
    public boolean onDown() {
        isTouching = true;
        wasZooming = false;
        layoutScroller.forceFinished(true);
        return true;
    }

    /** A double tap while an animated zoom still runs is swallowed; subclasses zoom otherwise. */
    @Override
    public boolean onDoubleTap(int x, int y) {
        return !zoomer.isFinished();
    }

    @Override
    public void onScaleEnd(float ndp) {
        isZooming = false;
        // The last scale step's scroll is taken first, as the snap starts its own from the layout's position.
        computeScroll();
        snapToPage(true);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void onUp(boolean timeElapsedWasTooShort) {
        isTouching = false;
        postSnapToPage();
    }

    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    @Override
    public void scrollTo(RectF zoomRect, int page, long animTime, boolean zoom) {
        if (zoom) {
            zoomTo(zoomRect, page, animTime);
            return;
        }
        // Centres the PDF rect on the screen without zooming.
        final RectF pageRect = new RectF(zoomRect);
        TransformationUtils.convertPdfRectToViewRect(pageRect, getPdfToPageLayoutTransformation(page, null));
        final int dx = (int) (screenWidth / 2f - (getPageX(page) + pageRect.centerX()));
        final int dy = (int) (screenHeight / 2f - (getPageY(page) + pageRect.centerY()));
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, dx, dy, (int) animTime);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void scrollBy(int x, int y, int animTime) {
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, -x, -y, animTime);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void zoomTo(RectF zoomRect, int page, long animTime) {
        final RectF pageRect = new RectF(zoomRect);
        TransformationUtils.convertPdfRectToViewRect(pageRect, getPdfToPageLayoutTransformation(page, null));
        zoomToPageRect(pageRect, page, animTime);
    }

    @Override
    protected void zoomTo(int left, int top, int page, float zoomScale, long animTime, long delay) {
        final PointF focus = new PointF(left, top);
        TransformationUtils.convertPdfPointToViewPoint(focus, getPdfToPageLayoutTransformation(page, null));
        final float focusX = getPageX(page) + focus.x;
        final float focusY = getPageY(page) + focus.y;
        dv.postDelayed(() -> zoomer.performZoom(focusX, focusY, this.zoomScale,
            MathUtils.clamp(zoomScale, minZoomScale, maxZoomScale), animTime), delay);
    }

    @Override
    protected void smartZoom(RectF zoomRect, int page, long animTime) {
        zoomToPageRect(zoomRect, page, animTime);
    }

    @Override
    protected void zoomToPageRect(RectF pageRect, int pageIndex, long animTimeMs) {
        final RectF screenRect = new RectF(pageRect);
        screenRect.offset(getPageX(pageIndex), getPageY(pageIndex));
        zoomToScreenRect(screenRect, animTimeMs);
    }

    @Override
    protected void zoomToScreenRect(RectF screenRect, long animTimeMs) {
        zoomer.performZoom(new RectF(0, 0, screenWidth, screenHeight), new RectF(screenRect), zoomScale, animTimeMs);
    }

    @Override
    public void zoomBy(int scaleDiffX, int scaleDiffY, int page, float scaleFactor, long animTime) {
        zoomer.performZoom(screenWidth / 2f + scaleDiffX, screenHeight / 2f + scaleDiffY, zoomScale,
            MathUtils.clamp(zoomScale * scaleFactor, minZoomScale, maxZoomScale), animTime);
    }
}
