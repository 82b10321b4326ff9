/*
 * Keeps, for the bound page, the drawables supplied by each registered drawable provider, draws
 * them all over the page and keeps them on the current PDF-to-view matrix. setDrawableProviders
 * replaces the provider set: it unregisters the old providers, registers itself with the new ones,
 * loads their drawables one after another on a background scheduler and stores each result on the
 * main thread. A change notification for this page reloads only that provider's drawables. The
 * provider map is read and written on the main thread, which most methods check before touching
 * it.
 */
package com.pspdfkit.internal.views.page.subview;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawableSubview extends PageView.Subview implements PdfDrawableProvider.DrawableProviderObserver {
    private Disposable drawableProviderDisposable;
    /**
     * Presence of a key means the provider is registered with this view; its value is an empty
     * list until its drawables arrive.
     */
    private final Map<PdfDrawableProvider, List<? extends PdfDrawable>> drawableProviders = new HashMap();
    /**
     * Captured at construction and refreshed in updateView; newly loaded drawables receive its
     * current value.
     */
    private final Matrix pdfToViewTransformation = new Matrix();

    public DrawableSubview(PageView pageView) {
        super(pageView);
        pageView.getPdfToPageViewTransformation(this.pdfToViewTransformation);
    }

    public void updateView() {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");
        this.pageView.getPdfToPageViewTransformation(this.pdfToViewTransformation);
        for (List<? extends PdfDrawable> list : this.drawableProviders.values()) {
            for (PdfDrawable drawable : list) {
                drawable.updatePdfToViewTransformation(this.pdfToViewTransformation);
            }
        }
    }

    /**
     * Compares by identity, so only the exact drawable instances held here match.
     */
    public boolean managesDrawable(Drawable drawable) {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");
        for (List<? extends PdfDrawable> list : this.drawableProviders.values()) {
            for (Drawable managedDrawable : list) {
                if (managedDrawable == drawable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true even when no drawables are held.
     */
    public boolean draw(Canvas canvas) {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");
        for (List<? extends PdfDrawable> list : this.drawableProviders.values()) {
            for (PdfDrawable drawable : list) {
                drawable.draw(canvas);
            }
        }
        return true;
    }

    /**
     * Reloads one provider's drawables and replaces its entry. Does nothing when unbound, and the
     * subscription is not kept, so recycling does not cancel it; a result that arrives after the
     * page was recycled or rebound, or the provider removed, is dropped.
     */
    public void onDrawablesChanged(PdfDrawableProvider pdfDrawableProvider) {
        // Captured so the result handler can tell whether the page was recycled or rebound in the
        // meantime.
        PageLayout.State state = this.state;
        if (state != null) {
            pdfDrawableProvider.getDrawablesForPageAsync(this.pageView.getContext(), state.getDocument(), state.getPageIndex()).doOnNext(pdfDrawable -> {
                // Runs before observeOn, so on whatever thread the provider emits on, using the
                // matrix as it is at that moment.
                pdfDrawable.setCallback(this.pageView);
                pdfDrawable.updatePdfToViewTransformation(this.pdfToViewTransformation);
            }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSingleObserver<List<? extends PdfDrawable>>() {
                public void onSuccess(List<? extends PdfDrawable> list) {
                    if (DrawableSubview.this.state != state || !DrawableSubview.this.drawableProviders.containsKey(pdfDrawableProvider)) {
                        return;
                    }
                    DrawableSubview.this.drawableProviders.put(pdfDrawableProvider, list);
                    DrawableSubview.this.pageView.invalidate();
                }
            });
        }
    }

    public void recycle() {
        super.recycle();
        clearDrawableProviders();
    }

    /**
     * Disposes the pending load, unregisters every tracked provider, empties the map and redraws.
     */
    private void clearDrawableProviders() {
        Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");
        this.drawableProviderDisposable = RxJavaUtils.safelyDispose(this.drawableProviderDisposable);
        for (PdfDrawableProvider provider : this.drawableProviders.keySet()) {
            provider.unregisterDrawableProviderObserver(this);
        }
        this.drawableProviders.clear();
        this.pageView.invalidate();
    }

    /**
     * Does nothing while unbound.
     */
    public void setDrawableProviders(List<PdfDrawableProvider> list) {
        PageLayout.State state = this.state;
        if (state != null) {
            Modules.getThreading().ensureUiThread("Page drawables touched from non-main thread.");
            // Unregisters the old providers first. Each provider maps to an empty list until its
            // result arrives.
            clearDrawableProviders();
            this.drawableProviderDisposable = RxJavaUtils.safelyDispose(this.drawableProviderDisposable);
            List drawableSources = new ArrayList();
            for (PdfDrawableProvider pdfDrawableProvider : list) {
                // Registered on the main thread and tracked in the map so it is always unregistered.
                pdfDrawableProvider.registerDrawableProviderObserver(this);
                this.drawableProviders.put(pdfDrawableProvider, Collections.emptyList());
                // fromCallable defers the synchronous provider call until the concatenated stream
                // subscribes on the background scheduler.
                drawableSources.add(Observable.fromCallable(() -> {
                    List drawablesForPage = pdfDrawableProvider.getDrawablesForPage(this.pageView.getContext(), state.getDocument(), state.getPageIndex());
                    // A null result from a provider is treated as no drawables.
                    return drawablesForPage == null ? Collections.emptyList() : drawablesForPage;
                }).map(drawables -> new Pair(pdfDrawableProvider, drawables)));
            }
            // concat runs the providers in list order, one at a time, and each result is delivered
            // separately, so drawables appear provider by provider.
            this.drawableProviderDisposable = Observable.concat(drawableSources).subscribeOn(Modules.getThreading().getBackgroundScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                Pair pair = (Pair) result;
                // Matrix and callback are applied on the main thread just before the list is
                // stored.
                for (PdfDrawable pdfDrawable : (List<PdfDrawable>) pair.second) {
                    pdfDrawable.updatePdfToViewTransformation(this.pdfToViewTransformation);
                    pdfDrawable.setCallback(this.pageView);
                }
                // Like onDrawablesChanged, the page is invalidated so the new drawables show.
                this.drawableProviders.put((PdfDrawableProvider) pair.first, (List) pair.second);
                this.pageView.invalidate();
            });
        }
    }

    /**
     * Notifications for other pages are ignored, as are all notifications while unbound.
     */
    public void onDrawablesChanged(PdfDrawableProvider pdfDrawableProvider, int pageIndex) {
        if (this.state == null) {
            return;
        }
        if (pageIndex == this.state.getPageIndex()) {
            onDrawablesChanged(pdfDrawableProvider);
        }
    }
}
