/*
 * Produces page bitmaps as RxJava Singles that, once subscribed, run on the background scheduler
 * for the options' rendering priority. All three entry points draw into the bitmap from
 * targetBitmap; full-page and region renderings go through render, which collects the annotations
 * to leave out, has the engine draw the page, overlays the drawables and applies the colour
 * filters. Only renderFullPage reads and fills the native page cache. Every write to a bitmap
 * holds that bitmap's monitor, so renderings into one reused bitmap don't interleave.
 */
package com.pspdfkit.internal.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig;
import com.pspdfkit.internal.rendering.options.RegionRenderOptions;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Renders pages of a document into bitmaps through the engine, on a background thread with the
 * priority the options ask for.
 */
public final class PageRenderer {
    /** Types that are never part of a page image: links are shown by the page view itself. */
    public static final EnumSet<AnnotationType> DEFAULT_EXCLUDED_ANNOTATION_TYPES = EnumSet.of(AnnotationType.LINK, AnnotationType.POPUP);

    private PageRenderer() {}

    /** The whole page at the options' bitmap size; a rendering kept in the page cache is reused. */
    @NonNull
    public static Single<Bitmap> renderFullPage(@NonNull InternalPageRenderConfig config) {
        return Single.fromCallable(() -> {
                final Bitmap bitmap = targetBitmap(config);
                // The key adds the bitmap size and the option hash to the page key, e.g. page key
                // + "1080x1920/" + hash, so the same page at another size or with other filters,
                // exclusions or drawables gets its own entry.
                final String cacheKey = Modules.getBitmapCache().getPageCacheKey(config.getDocument().getUid(), config.getPageIndex()) +
                    bitmap.getWidth() + "x" + bitmap.getHeight() + "/" + renderHash(config);
                // On a cache hit the bitmap is returned without rendering; otherwise it is
                // rendered and then stored under the same key.
                if (Modules.getBitmapCache().getNativeCacheInstance().get(bitmap, cacheKey, null)) {
                    return bitmap;
                }
                render(config, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                Modules.getBitmapCache().getNativeCacheInstance().put(cacheKey, bitmap);
                return bitmap;
            })
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(config.getRenderingPriority()));
    }

    /** The editor's page (the options name the editor) into the options' bitmap; never kept in the page cache. */
    @NonNull
    public static Single<Bitmap> renderDocumentEditorPage(@NonNull InternalPageRenderConfig config) {
        return Single.fromCallable(() -> {
                final Bitmap bitmap = targetBitmap(config);
                synchronized (bitmap) {
                    // Requires the options to carry a document editor; the lock keeps this write
                    // from overlapping a render into the same reused bitmap.
                    config.getDocumentEditor().renderPage(config.getPageIndex(), bitmap);
                }
                return bitmap;
            })
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(config.getRenderingPriority()));
    }

    /** The part of the page that the options' region names, at the region's page size. */
    @NonNull
    public static Single<Bitmap> renderPageRegion(@NonNull InternalPageRenderConfig config) {
        return Single.fromCallable(() -> {
                final Bitmap bitmap = targetBitmap(config);
                final RegionRenderOptions region = config.getRegionRenderOptions();
                // Without a region the whole bitmap is rendered as in renderFullPage, but
                // uncached. With an offset of (-200, -300) and a full page size of 2000x2600,
                // render gets region (200, 300) and page size 2000x2600, while the bitmap keeps
                // its own size.
                if (region == null) {
                    render(config, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                } else {
                    // The offset is where the page's corner lies relative to the bitmap, so the
                    // region starts at its negation.
                    render(config, bitmap, -region.getOffset().x, -region.getOffset().y,
                        region.getFullPageSize().getWidth(), region.getFullPageSize().getHeight());
                }
                return bitmap;
            })
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(config.getRenderingPriority()));
    }

    private static Bitmap targetBitmap(@NonNull InternalPageRenderConfig config) {
        final Bitmap reuseBitmap = config.getReuseBitmap();
        // A recycled bitmap can't be drawn into, so a new bitmap of bitmapSize is made instead; a
        // reused bitmap is expected to already have bitmapSize.
        if (reuseBitmap != null && !reuseBitmap.isRecycled()) {
            return reuseBitmap;
        }
        return Bitmap.createBitmap(config.getBitmapSize().getWidth(), config.getBitmapSize().getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static int renderHash(@NonNull InternalPageRenderConfig config) {
        return java.util.Objects.hash(config.getInvertColors(), config.getToGrayscale(), config.getExcludedAnnotationTypes(), config.getExcludedAnnotations(),
            config.getPdfDrawables());
    }

    private static void render(@NonNull InternalPageRenderConfig config, @NonNull Bitmap bitmap, int regionX, int regionY, int pageWidth, int pageHeight) throws Exception {
        final InternalPdfDocument document = config.getDocument();
        final List<NativeAnnotation> excluded = new ArrayList<>();
        // Links and popups are always left out, along with the options' excluded types and
        // excluded annotations; an annotation without a native counterpart can't be handed to the
        // engine and is skipped.
        for (Annotation annotation : document.getAnnotationProvider().getAnnotations(config.getPageIndex())) {
            final boolean excludedType = DEFAULT_EXCLUDED_ANNOTATION_TYPES.contains(annotation.getType()) || config.getExcludedAnnotationTypes().contains(annotation.getType());
            final NativeAnnotation nativeAnnotation = annotation.getInternal().getNativeAnnotation();
            if (nativeAnnotation != null && (excludedType || config.getExcludedAnnotations().contains(annotation))) {
                excluded.add(nativeAnnotation);
            }
        }
        synchronized (bitmap) {
            document.getNativeDocument().renderPage(config.getPageIndex(), bitmap, regionX, regionY, pageWidth, pageHeight, excluded);
            if (!config.getPdfDrawables().isEmpty()) {
                // The options' drawables are drawn over the page: PDF points (y up) to the bitmap's pixels.
                final Size pageSize = document.getPageSize(config.getPageIndex());
                final Matrix pdfToBitmap = new Matrix();
                // A 612x792 point page at pageWidth 1224 and pageHeight 1584 with region (0, 0)
                // scales by (2, -2) and then shifts by (0, 1584). The page's bottom-left point (0,
                // 0) lands at pixel (0, 1584), and (0, 792) lands at pixel (0, 0).
                pdfToBitmap.setScale(pageWidth / pageSize.width, -pageHeight / pageSize.height);
                pdfToBitmap.postTranslate(-regionX, pageHeight - regionY);
                final Canvas canvas = new Canvas(bitmap);
                for (PdfDrawable drawable : config.getPdfDrawables()) {
                    drawable.updatePdfToViewTransformation(pdfToBitmap);
                    drawable.draw(canvas);
                }
            }
            if (config.getInvertColors() || config.getToGrayscale()) {
                final ColorMatrix colorMatrix = new ColorMatrix();
                // The inversion matrix maps each colour channel c to 255 - c and leaves alpha as
                // it is. It is concatenated after the zero saturation, so with both options set
                // the page comes out as inverted gray, e.g. white becomes black.
                if (config.getToGrayscale()) colorMatrix.setSaturation(0);
                if (config.getInvertColors()) {
                    colorMatrix.postConcat(new ColorMatrix(new float[] {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
                }
                final Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                // The filter is applied by drawing an unfiltered copy back over the bitmap through
                // the paint; the copy is needed only for this step and is recycled right after.
                final Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
                source.recycle();
            }
        }
    }
}
