/*
 * Fetches a page's text rectangles off the main thread and outlines each one in red on the page
 * view. loadTextBlocks requires a bound state, clears the current blocks and subscribes. Results
 * are wrapped, stored on the main thread and mapped to view coordinates, and then a redraw is
 * posted. updateView maps every stored page rectangle through the page view's transform, draw
 * strokes the mapped rectangles, and recycle cancels loading and drops the blocks.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * This class manages the state of a list of {@link TextBlock} from the target page.
 */
public final class TextBlocksSubview extends PageView.Subview {

    /**
     * One red stroke paint, set up in the static block below and shared by every instance for all
     * outlines.
     */
    private static final Paint debugPaint = new Paint();

    @Nullable private Disposable textBlocksDisposable;
    /**
     * Page-to-view transform read by each TextBlock when it remaps; it is replaced from the page
     * view on every outer updateView call that has blocks.
     */
    @NonNull private Matrix pageToViewMatrix = new Matrix();

    /** Rectangles representing blocks of text, page positioned. */
    @NonNull private List<TextBlock> pageTextBlocks = new ArrayList<>();

    static {
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.RED);
    }

    /**
     * Page text block is a rectangle of text within the page.
     */
    private class TextBlock {
        /**
         * Rectangle in page coordinates as returned by the document; it is never modified here.
         */
        @NonNull private final RectF pageTextBlock;
        /**
         * View-coordinate copy that updateView writes and draw strokes; it stays empty until the
         * first remap.
         */
        @NonNull private final RectF pageTextBlockDrawRect;

        public TextBlock(@NonNull RectF pageTextBlock) {
            this.pageTextBlock = pageTextBlock;
            this.pageTextBlockDrawRect = new RectF();
        }

        private void draw(@NonNull final Canvas canvas) {
            canvas.drawRect(pageTextBlockDrawRect, debugPaint);
        }

        /**
         * Reads the outer class's current matrix, so the outer updateView must assign
         * pageToViewMatrix before looping over the blocks.
         */
        private void updateView() {
            TransformationUtils.convertPdfRectToViewRect(
                    pageTextBlock, pageTextBlockDrawRect, pageToViewMatrix);
        }
    }

    public TextBlocksSubview(@NonNull PageView pageView) {
        super(pageView);
    }

    @Override
    public boolean draw(@NonNull final Canvas canvas) {
        // Returns false when there is nothing to draw and true after stroking all blocks.
        if (pageTextBlocks.size() == 0) {
            return false;
        }

        for (TextBlock textBlock : pageTextBlocks) {
            textBlock.draw(canvas);
        }

        return true;
    }

    @Override
    public void recycle() {
        super.recycle();
        // Cancels a load still in flight so that its result cannot refill the list after
        // recycling.
        textBlocksDisposable = RxJavaUtils.safelyDispose(textBlocksDisposable);
        pageTextBlocks.clear();
    }

    @Override
    public void updateView() {
        // With no blocks the matrix is not refreshed; storeTextBlocks calls this again once blocks
        // arrive.
        if (pageTextBlocks.size() == 0) {
            return;
        }
        pageToViewMatrix = pageView.getPdfToPageViewTransformation();
        for (TextBlock textBlock : pageTextBlocks) {
            textBlock.updateView();
        }
    }

    public void loadTextBlocks() {
        // The state supplies the document and page index, so loading cannot proceed without it.
        if (state == null) {
            throw new IllegalStateException(
                    "Trying to load text blocks in TextBlocksSubview while the State is not "
                            + "initialized, meaning that the view was never bound to the page, "
                            + "or already recycled.");
        }
        // Old blocks are dropped at once, so nothing is drawn until the new result arrives.
        pageTextBlocks.clear();

        // Load the text information in a background thread.
        RxJavaUtils.safelyDispose(textBlocksDisposable);
        // The rectangle query runs on the document's metadata scheduler, and the list is stored on
        // the main thread, where draw and updateView read it.
        textBlocksDisposable =
                getPageTextBlocks(state.getDocument(), state.getPageIndex())
                        .hide()
                        .map(this::createTextBlocks)
                        .subscribeOn(state.getDocument().getMetadataScheduler(3))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::storeTextBlocks, this::logTextBlocksError);
    }

    private static Single<List<RectF>> getPageTextBlocks(InternalPdfDocument document, int page) {
        // defer delays getPageTextRects until subscription, so it runs on the subscribeOn
        // scheduler rather than on the caller's thread.
        return Single.defer(() -> Single.just(document.getPageTextRects(page)));
    }

    @NonNull
    private List<TextBlock> createTextBlocks(@NonNull final List<RectF> pageTextRects) {
        // Builds one TextBlock per rectangle in input order; an empty input gives an empty list.
        final List<TextBlock> textBlocks = new ArrayList<>();
        for (RectF rectf : pageTextRects) {
            textBlocks.add(new TextBlock(rectf));
        }

        return textBlocks;
    }

    private void storeTextBlocks(@NonNull final List<TextBlock> textBlocks) throws Throwable {
        // Swaps in the new list reference on the main thread instead of copying it.
        pageTextBlocks = textBlocks;

        // Trigger an initial layout view update so the blocks show up immediately.
        updateView();
        // Requests a redraw on the next animation frame so that draw strokes the newly mapped
        // rectangles.
        ViewCompat.postInvalidateOnAnimation(pageView);
    }

    private void logTextBlocksError(Throwable throwable) throws Throwable {
        PdfLog.e("PSPDFKit.Text", throwable, "Could not load text information of a page.");
        // On failure the page shows no outlines rather than stale ones.
        pageTextBlocks.clear();
    }
}
