/*
 * Pairs a native page cache with a low-resolution full-page rendering cache, keying native entries
 * by document uid and page index. Lookups go only to the native cache, while clear and the
 * invalidate methods act on both caches. Invalidation comes back as a lazy Completable: nothing is
 * removed until a caller subscribes, and each subscription repeats the removal.
 * invalidateForDocument and invalidateForPage both build a list of page indices and delegate to
 * invalidateForPages.
 */
package com.pspdfkit.internal.bitmaps;

import android.graphics.Bitmap;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.jni.NativePageCache;
import com.pspdfkit.internal.jni.NativePageRenderingConfig;
import com.pspdfkit.internal.model.InternalPdfDocument;

import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PageBitmapCache {
    /**
     * Equals 15 * 1024 * 1024 bytes, which is 15 MiB.
     */
    public static final int DEFAULT_MEMORY_CACHE_SIZE_BYTES = 15728640;
    private final FullPageRenderingCache lowResBitmapCache = new FullPageRenderingCache();
    private final NativePageCache nativePageCache;

    public PageBitmapCache(NativePageCache nativePageCache) {
        this.nativePageCache = nativePageCache;
    }

    public void clear() {
        this.nativePageCache.clear();
        this.lowResBitmapCache.clear();
    }

    public FullPageRenderingCache getLowResBitmapCache() {
        return this.lowResBitmapCache;
    }

    public NativePageCache getNativeCacheInstance() {
        return this.nativePageCache;
    }

    /**
     * Uid "abc" and page 2 give d[abc]p[2]_. Lookup and removal both build keys here, so entries
     * written under any other format would never match.
     */
    public String getPageCacheKey(String documentUid, int pageIndex) {
        return String.format(Locale.getDefault(), "d[%s]p[%d]_", documentUid, pageIndex);
    }

    /**
     * Passes the caller's bitmap, the page key and the config to the native cache and returns its
     * boolean result unchanged.
     */
    public boolean getPageRenderingFromCache(Bitmap bitmap, InternalPdfDocument internalPdfDocument, int pageIndex, NativePageRenderingConfig nativePageRenderingConfig) {
        return this.nativePageCache.get(bitmap, getPageCacheKey(internalPdfDocument.getUid(), pageIndex), nativePageRenderingConfig);
    }

    public Completable invalidateForDocument(PdfDocument pdfDocument) {
        // The page count is read when this method is called, not when the Completable runs. A
        // document with zero pages yields an empty list and a Completable that removes nothing.
        int pageCount = pdfDocument.getPageCount();
        List<Integer> pageIndices = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            pageIndices.add(i);
        }
        return invalidateForPages(pdfDocument, pageIndices);
    }

    public Completable invalidateForPage(PdfDocument pdfDocument, int pageIndex) {
        return invalidateForPages(pdfDocument, Collections.singletonList(pageIndex));
    }

    public Completable invalidateForPages(final PdfDocument pdfDocument, final Collection<Integer> pageIndices) {
        // Removes the pages from both the native cache and the low-res cache when run.
        return Completable.fromAction(() -> {
            // The uid is read when the action runs, so it uses the document's uid at subscription
            // time.
            String uid = pdfDocument.getUid();
            for (Integer pageIndex : pageIndices) {
                PageBitmapCache.this.nativePageCache.remove(PageBitmapCache.this.getPageCacheKey(uid, pageIndex));
                // The low-res cache receives the document and page index rather than the string
                // key.
                PageBitmapCache.this.lowResBitmapCache.invalidateForPage(pdfDocument, pageIndex);
            }
        });
    }

    /**
     * The byte limit goes straight to the native cache, and calls to this method run one at a time
     * on this instance.
     */
    public synchronized void setMaxMemoryCache(int maxBytes) {
        this.nativePageCache.setSize(maxBytes);
    }
}
