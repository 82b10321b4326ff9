/*
 * Answers the bookmark list from the document itself. Labels are read directly, while page text
 * and thumbnails are produced on the document's metadata scheduler each time they are subscribed
 * to. Page texts are cached by page index for later cached reads.
 */
package com.pspdfkit.internal.views.adapters.bookmarks

import android.graphics.Bitmap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min

/** Page labels, page texts and thumbnails of the document's pages for its bookmarks; the engine renders the thumbnails. */
internal class DocumentBookmarkMetadataResolver(private val document: InternalPdfDocument) : BookmarkMetadataResolver {

    /**
     * Written from scheduler threads and read by callers, so a concurrent map is used; bookmarks
     * on the same page share one entry.
     */
    private val pageTexts = ConcurrentHashMap<Int, String>()

    override fun getPageLabel(bookmark: Bookmark): String? = document.getPageLabel(bookmark.pageIndex, false)

    override fun getCachedPageText(bookmark: Bookmark): String? = pageTexts[bookmark.pageIndex]

    /**
     * The callable runs once per subscription and fills the cache only then; runs of whitespace
     * become one space, so "  Hello\n\nworld " gives "Hello world".
     */
    override fun getPageText(bookmark: Bookmark): Maybe<String> = Maybe.fromCallable<String> {
        // One line of the page's words, for the row's description.
        document.nativeDocument.getPageText(bookmark.pageIndex).trim().replace(Regex("\\s+"), " ")
            .also { pageTexts[bookmark.pageIndex] = it }
    }.subscribeOn(document.getMetadataScheduler(5))

    /**
     * A constant id, so the rows never see it change.
     */
    override fun getRenderConfigurationId(): Int = 0

    override fun getPageThumbnail(bookmark: Bookmark, size: Size): Single<Bitmap> = Single.fromCallable {
        val pageSize = document.getPageSize(bookmark.pageIndex)
        // The smaller ratio fits the page inside the size: a 600 by 800 page in 150 by 150 gives
        // min(0.25, 0.1875) = 0.1875, which makes the bitmap 112 by 150 pixels.
        val scale = min(size.width / pageSize.width, size.height / pageSize.height)
        // At least one pixel each way, since a bitmap can't have a size of zero.
        val width = max(1, (pageSize.width * scale).toInt())
        val height = max(1, (pageSize.height * scale).toInt())
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            document.nativeDocument.renderPage(bookmark.pageIndex, it, 0, 0, width, height, null)
        }
    }.subscribeOn(document.getMetadataScheduler(5))
}
