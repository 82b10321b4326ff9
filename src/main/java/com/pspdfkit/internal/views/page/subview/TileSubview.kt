package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.Size
import androidx.core.view.ViewCompat
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.rendering.options.RegionRenderOptions
import com.pspdfkit.internal.utilities.ObjectPool
import com.pspdfkit.internal.utilities.Preconditions
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class TileSubview(pageView: PageView, displayMetrics: DisplayMetrics) : PageView.Subview(pageView),
    Recyclable {
    internal inner class Tile(private val state: PageLayout.State, tilePositionArg: Rect) {
        val tilePosition: Rect = Rect(tilePositionArg)
        private var renderDisposable: Disposable? = null
        var tileBitmap: Bitmap?
        var rendered: Boolean = false

        private val initialRenderOptions: InternalPageRenderConfig

        private fun generateRenderOptions(): InternalPageRenderConfig {
            val zoomedPageSize = Size(
                (state.unscaledPageLayoutSize.width * renderedZoomScale).toInt(),
                (state.unscaledPageLayoutSize.height * renderedZoomScale).toInt()
            )
            // Pages that nearly fit into the visible area get a different render priority.
            val pageMostlyVisible = localVisibleRect.width() * 1.2f > zoomedPageSize.width ||
                    localVisibleRect.height() * 1.2f > zoomedPageSize.height

            val regionOptions = RegionRenderOptions(
                Point(-tilePosition.left, -tilePosition.top),
                zoomedPageSize
            )
            // The region origin is the negated tile offset, so the renderer draws the zoomed page
            // shifted until this tile's top-left corner lands at the bitmap origin.
            return initialRenderOptions.copy(
                regionRenderOptions = regionOptions,
                renderingPriority = if (pageMostlyVisible) 3 else 10,
                excludedAnnotations = state.rendererExcludedAnnotations,
                excludedAnnotationTypes = state.rendererExcludedAnnotationTypes,
                isRedactionPreviewEnabled = state.isRedactionPreviewEnabled
            )
        }

        init {
            Preconditions.requireNotNull(state, "state was null")
            val bitmap = Modules.getBitmapPool().tileBitmap
                ?: throw IllegalStateException("tileBitmap was null")
            tileBitmap = bitmap
            initialRenderOptions = InternalPageRenderConfig.fromUserConfiguration(
                state.document,
                state.pageIndex,
                Size(bitmap.width, bitmap.height),
                state.pageRenderConfiguration
            ).copy(
                reuseBitmap = bitmap,
                renderTextContents = !state.dontRenderText
            )
        }

        fun cancelRenderingInProgress() {
            renderDisposable = RxJavaUtils.safelyDispose(renderDisposable)
            rendered = false
        }

        fun recycle() {
            cancelRenderingInProgress()
            // The bitmap goes back to the pool only after the render is cancelled, so an in-flight
            // render cannot assign it afterwards.
            Modules.getBitmapPool().putTileBitmap(tileBitmap)
            // Null the bitmap to make sure we cannot use it anymore.
            tileBitmap = null
        }

        fun render() {
            cancelRenderingInProgress()
            val thisRef = WeakReference<Tile>(this)
            val tileSubviewRef = WeakReference<TileSubview?>(this@TileSubview)
            // The render result is delayed and then delivered on the main thread. Weak references
            // let a tile or subview that is no longer referenced be collected instead of being
            // kept alive by a pending render.
            renderDisposable = PageRenderer.renderPageRegion(generateRenderOptions())
                .delay(TileSubview.TILE_RENDER_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { bitmap ->
                        val tile = thisRef.get()
                        val subview = tileSubviewRef.get()
                        if (tile != null && subview != null) {
                            // The delivered bitmap replaces the pooled tile bitmap, and recycle()
                            // returns whichever bitmap the tile holds at that moment.
                            tile.tileBitmap = bitmap
                            tile.rendered = true
                            subview.notifyTileRendered()

                            ViewCompat.postInvalidateOnAnimation(subview.pageView)
                        }
                    },
                    { throwable ->
                        PdfLog.e(
                            "PSPDFKit.PdfView", "Failed when trying to render a tile at position " +
                                    tilePosition + ", reason: " + throwable.message
                        )
                    })
        }
    }

    /** Handles background drawing tasks for the currently visible tiles.  */
    private val tilesScheduler: PriorityScheduler
    private val localVisibleRect = Rect()
    private val tileWidth: Int
    private val tileHeight: Int

    /** Currently rendered/rendering tiles.  */
    private val tiles = ArrayList<Tile>(TILE_COLUMNS * TILE_ROWS)

    /** Outdated tiles that are used until new ones are rendered at a new zoom scale.  */
    private val outdatedTiles = ArrayList<Tile>(TILE_COLUMNS * TILE_ROWS)

    /** Positions of the currently visible tiles.  */
    private val possibleTilePositions = ArrayList<Rect>(TILE_COLUMNS * TILE_ROWS * 2)
    private val rectPool = ObjectPool({ Rect() }, RECTS_TO_POOL)
    private val tileBitmapPaint = Paint()

    /** Last zoom scale used to render tiles.  */
    private var renderedZoomScale = 0f

    /** Last zoom scale outdated tiles have been rendered at.  */
    private var outdatedTilesRenderedZoomScale = 0f

    /** Disposable used to return to us information about rendering of tiles.  */
    private var tilesUpdateDisposable: Disposable? = null

    init {
        localVisibleRect.set(pageView.localVisibleRect)

        // Each tile is half the screen width and half the screen height.
        tileWidth = displayMetrics.widthPixels / 2
        tileHeight = displayMetrics.heightPixels / 2
        tilesScheduler = Modules.getThreading()
            .getNewPriorityScheduler("tile-coordinator", Thread.MIN_PRIORITY)
        Modules.getBitmapPool().initializeBitmapTilePool(tileWidth, tileHeight)
    }

    private fun clearAllTiles() {
        recycleOutdatedTiles()
        val displayedTilesCount = tiles.size
        recycleTiles(tiles)
        tiles.clear()
        renderedZoomScale = RENDER_ZOOM_SCALE_NOT_SET
        if (displayedTilesCount > 0) {
            // Invalidate after tiles have been cleared.
            ViewCompat.postInvalidateOnAnimation(pageView)
        }
    }

    /** Calculates possible positions for tiles based on the current page height/width and zoom scale.  */
    private fun generatePossibleTileRects() {
        val pageState = state ?: return
        // Reuse the rects of the previously calculated positions.
        returnRectsToPool()

        // These are screen coordinates relative to the PageView layout.
        var currentTileX: Int = localVisibleRect.left - tileWidth / 2
        var currentTileY: Int = localVisibleRect.top - tileHeight / 2

        // It's valid to have partially visible tiles outside of the visible rect.
        // Offset the starting tile so that the grid begins above and left of the visible area.
        if (currentTileX > 0) {
            // This shifts the grid start to the first tile column at or left of zero. With
            // tileWidth 540 and a start of 1200, the start becomes 1200 - 3*540 = -420, so the
            // columns cover the page from its left edge.
            currentTileX -= ((currentTileX / tileWidth) + 1) * tileWidth
        }
        if (currentTileY > 0) {
            currentTileY -= ((currentTileY / tileHeight) + 1) * tileHeight
        }

        // The number of tiles is limited by the zoomed page size.
        val zoomScale = pageState.zoom
        val zoomedPageWidth =
            (pageState.unscaledPageLayoutSize.width * zoomScale).toInt()
        val zoomedPageHeight =
            (pageState.unscaledPageLayoutSize.height * zoomScale).toInt()
        // The count covers the offset before the page plus the zoomed page width, plus one for a
        // partial tile. For example, a start of -420, a width of 2000 and a tileWidth of 540 give
        // (420+2000)/540+1 = 5 columns.
        val horizontalTilesCount =
            (abs(currentTileX) + zoomedPageWidth) / tileWidth + 1
        val verticalTilesCount =
            (abs(currentTileY) + zoomedPageHeight) / tileHeight + 1

        // Precalculate which tiles should be rendered in total.
        for (column in 0 until horizontalTilesCount) {
            for (row in 0 until verticalTilesCount) {
                val tileX: Int = currentTileX + column * tileWidth
                val tileY: Int = currentTileY + row * tileHeight
                val currentTileRect = rectPool.getObject()
                currentTileRect[tileX, tileY, tileX + tileWidth] = tileY + tileHeight
                possibleTilePositions.add(currentTileRect)
            }
        }
    }

    private fun initializeAndRenderTiles() {
        val pageState = state ?: return

        // Always recycle any previous outdated tiles if all of them are rendered.
        if (allTilesRendered()) {
            recycleOutdatedTiles()
            outdatedTiles.addAll(tiles)
            outdatedTilesRenderedZoomScale = renderedZoomScale
        } else {
            recycleTiles(tiles)
        }

        tiles.clear()
        // This is used to zoom tiles when using them as place holders while currently rendering tiles
        // might be rendered with a different zoom scale.
        renderedZoomScale = pageState.zoom
        RxJavaUtils.safelyDispose(tilesUpdateDisposable)
        // Tile positions and tiles are created on the tile scheduler thread, while the result is
        // swapped into tiles on the main thread. Any previous pending creation is disposed first
        // so that an older result cannot overwrite a newer one.
        tilesUpdateDisposable = Single.fromCallable<List<Tile>> { createTiles(pageState) }
            .subscribeOn(tilesScheduler.priority(Thread.NORM_PRIORITY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { newTiles: List<Tile> ->
                tiles.clear()
                tiles.addAll(newTiles)
            })
    }

    fun notifyTileRendered() {
        if (!allTilesRendered()) {
            return
        }

        // Notify subscribers there are tiles available to draw on top of already rendered full page.
        recycleOutdatedTiles()
        pageView.onSubviewRendered(PageView.RenderType.Detail)
        ViewCompat.postInvalidateOnAnimation(pageView)
    }

    private fun recycleOutdatedTiles() {
        recycleTiles(outdatedTiles)
        outdatedTiles.clear()
        outdatedTilesRenderedZoomScale = RENDER_ZOOM_SCALE_NOT_SET
    }

    private fun recycleTiles(visibleTiles: List<Tile>) {
        for (tile in visibleTiles) {
            tile.recycle()
        }
    }

    private fun returnRectsToPool() {
        rectPool.returnObjects(possibleTilePositions)
        possibleTilePositions.clear()
    }

    private fun updateAndRenderTiles() {
        val pageState = state ?: return

        // No tiles yet: start the initial tile rendering unless it is already in progress.
        if (tiles.isEmpty()) {
            // The initial creation is skipped while an earlier one is still pending, so repeated
            // updates do not restart it.
            if (tilesUpdateDisposable == null || tilesUpdateDisposable!!.isDisposed()) {
                initializeAndRenderTiles()
            }
            return
        }

        // Here the zoom matches the rendered scale, because updateView only reaches this path when
        // no rescale is needed or nothing has been rendered yet.
        renderedZoomScale = pageState.zoom

        var tilesRemoved = false

        // Remove tiles that are not visible anymore.
        val displayedTilesRects = ArrayList<Rect>()
        val iterator = tiles.iterator()
        while (iterator.hasNext()) {
            val tile: Tile = iterator.next()
            // Tiles leaving the visible rect are recycled right away, which frees their bitmaps
            // for tiles that become visible.
            if (!Rect.intersects(tile.tilePosition, localVisibleRect)) {
                tile.recycle()
                iterator.remove()
                tilesRemoved = true
            } else {
                displayedTilesRects.add(tile.tilePosition)
            }
        }

        // Add tiles that might become visible.
        for (tilePossibleRect in possibleTilePositions) {
            // Check that this tile position hasn't been drawn yet and is in the visible rect of the PDF.
            if (Rect.intersects(tilePossibleRect, localVisibleRect) &&
                !displayedTilesRects.contains(tilePossibleRect)
            ) {
                val tile = Tile(pageState, tilePossibleRect)
                tiles.add(tile)
                tile.render()
            }
        }

        // Invalidate when tiles have been cleared.
        if (tilesRemoved) {
            ViewCompat.postInvalidateOnAnimation(pageView)
        }
    }

    /**
     * Checks if all tiles have been rendered.
     * @return true if all tiles have been rendered/updated, false otherwise.
     */
    fun allTilesRendered(): Boolean {
        for (tile in tiles) {
            if (!tile.rendered) {
                return false
            }
        }
        return true
    }

    override fun draw(canvas: Canvas): Boolean {
        val pageState = state
            ?: throw IllegalStateException("Trying to draw the TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.")

        // Tiles were rendered at tileBitmapsScale, so scaling the canvas by zoom /
        // tileBitmapsScale maps them to the current zoom. For example, tiles rendered at 2.0 and
        // drawn at zoom 3.0 are scaled by 1.5. An unset scale of 0 is skipped so the division
        // never runs with a zero divisor.
        fun drawTiles(tiles: List<Tile>, tileBitmapsScale: Float): Boolean {
            // Draw from last render scale to current zoom.
            if (tiles.isNotEmpty() && tileBitmapsScale != RENDER_ZOOM_SCALE_NOT_SET) {
                val rescaleAmount = pageState.zoom / tileBitmapsScale
                canvas.save()
                canvas.scale(rescaleAmount, rescaleAmount)
                for (tile in tiles) {
                    if (tile.rendered) {
                        val tileBitmap = tile.tileBitmap
                        if (tileBitmap != null) {
                            canvas.drawBitmap(
                                tileBitmap,
                                tile.tilePosition.left.toFloat(),
                                tile.tilePosition.top.toFloat(),
                                tileBitmapPaint
                            )
                        }
                    }
                }
                canvas.restore()
                return true
            }
            return false
        }

        // Draw the outdated tiles as placeholders if there are any, with the current tiles on top.
        if (pageView.isPageVisibleToUser) {
            // Outdated tiles are drawn first while they exist, and the rendered current tiles are
            // drawn over them. Outdated tiles are recycled once every current tile has rendered.
            val outdatedDrawn = drawTiles(outdatedTiles, outdatedTilesRenderedZoomScale)
            val currentDrawn = drawTiles(tiles, renderedZoomScale)
            return outdatedDrawn || currentDrawn
        }
        return false
    }

    /**
     * The scheduler's thread is shut down only when this subview is garbage collected.
     */
    @Throws(Throwable::class)
    protected fun finalize() {
        tilesScheduler.shutdown()
    }

    private fun createTiles(pageState: PageLayout.State): List<Tile> {
        val newTiles = ArrayList<Tile>(TILE_COLUMNS * TILE_ROWS)
        generatePossibleTileRects()

        // Create a new tile for each visible position.
        for (possibleTilePosition in possibleTilePositions) {
            if (Rect.intersects(possibleTilePosition, localVisibleRect)) {
                val newTile = Tile(pageState, possibleTilePosition)
                newTiles.add(newTile)
            }
        }

        for (tile in newTiles) {
            tile.render()
        }

        return newTiles
    }

    override fun updateView() {
        updateView(false)
    }

    /**
     * This method updates tiles based on the current screen state.
     *
     * @param forceRedraw When this parameter is <code>true</code> tiles rendered at an outdated
     * zoom scale are reinitialized and rendered again.
     */
    fun updateView(forceRedraw: Boolean) {
        val pageState = state
            ?: throw IllegalStateException("Trying to update the TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.")
        val pageVisibleToUser = pageView.parentView.isPageVisibleToUser
        localVisibleRect.set(pageView.localVisibleRect)

        // Check if we are using tiles or page bitmaps.
        val tilingNeeded = pageState.zoom > 0.9f
        val tilesVisible = pageState.zoom > 1.1f

        // Tiles are only rendered when not in the middle of a fling or zoom.
        val scrollingOrAnimating: Boolean =
            pageView.parentView.parentView.isScrolling
        // A renderedZoomScale of 0 means nothing has been rendered yet, so no rescale is needed.
        val needToRescaleTiles =
            renderedZoomScale != pageState.zoom && renderedZoomScale != 0f
        if (pageVisibleToUser && (tilesVisible || tilingNeeded && scrollingOrAnimating == false)) {
            if (needToRescaleTiles) {
                // When the zoom changed without forceRedraw, the existing tiles stay and are
                // scaled when drawn, until a forced update re-renders them.
                if (forceRedraw) {
                    // If our zoom scale is outdated we need to update/redraw tiles (scale is used for tile placeholders).
                    initializeAndRenderTiles()
                }
            } else {
                updateAndRenderTiles()
            }
        } else if (scrollingOrAnimating) {
            // While scrolling without enough zoom, clear the tiles and use the page bitmap.
            clearAllTiles()
        } else if (!pageVisibleToUser) {
            clearAllTiles()
        }
    }

    public override fun recycle() {
        super.recycle()

        // Pending tile creation is disposed before clearing, so it cannot deliver tiles into a
        // recycled subview.
        tilesUpdateDisposable = RxJavaUtils.safelyDispose(tilesUpdateDisposable)

        // Reset all displayed tiles before we display new ones.
        clearAllTiles()
    }

    fun render() {
        if (pageView.isPageVisibleToUser) {
            localVisibleRect.set(pageView.localVisibleRect)
            initializeAndRenderTiles()
        }
    }

    companion object {
        private const val RENDER_ZOOM_SCALE_NOT_SET = 0f
        private const val TILE_COLUMNS = 3
        private const val TILE_ROWS = 3
        private const val RECTS_TO_POOL = 500

        /** Delay applied to each tile render before its result is delivered. */
        private const val TILE_RENDER_DELAY_MS: Long = 100
    }
}
