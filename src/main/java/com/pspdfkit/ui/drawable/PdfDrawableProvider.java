/*
 * Supplies the drawables for each page, either directly or as an Observable that calls the direct
 * method only on subscription. It also keeps a list of observers and notifies them in registration
 * order when the app reports that the drawables of one page or of all pages changed.
 */
package com.pspdfkit.ui.drawable;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PageObjectProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Gives the drawables that are drawn over a page; tells its observers when they change. */
public abstract class PdfDrawableProvider extends PageObjectProvider {
    /**
     * A copy-on-write list, so an observer can register or unregister from inside a notification
     * without disturbing the loop in progress, which iterates over a snapshot.
     */
    private final List<DrawableProviderObserver> observers = new CopyOnWriteArrayList<>();

    /** The drawables of the page; called on a background thread. */
    @Nullable
    public abstract List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document, int pageIndex);

    /** The drawables of the page, one by one, read from {@link #getDrawablesForPage} when subscribed. */
    @NonNull
    public Observable<? extends PdfDrawable> getDrawablesForPageAsync(@NonNull Context context, @NonNull PdfDocument document, int pageIndex) {
        // Defer postpones the getDrawablesForPage call until subscription, so the call runs on
        // whichever thread subscribes, and each subscription asks afresh.
        return Observable.defer(() -> {
            final List<? extends PdfDrawable> drawables = getDrawablesForPage(context, document, pageIndex);
            // A null result becomes an empty stream that completes at once instead of failing.
            return Observable.fromIterable(drawables == null ? Collections.<PdfDrawable>emptyList() : drawables);
        });
    }

    public void registerDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        // Registering the same observer twice is ignored, so it is notified only once per change.
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void unregisterDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        observers.remove(observer);
    }

    /** Tells the observers that the drawables of every page changed. */
    public void notifyDrawablesChanged() {
        for (DrawableProviderObserver observer : observers) observer.onDrawablesChanged(this);
    }

    /** Tells the observers that the drawables of the page changed. */
    public void notifyDrawablesChanged(int pageIndex) {
        for (DrawableProviderObserver observer : observers) observer.onDrawablesChanged(this, pageIndex);
    }

    public interface DrawableProviderObserver {
        void onDrawablesChanged(@NonNull PdfDrawableProvider provider);

        void onDrawablesChanged(@NonNull PdfDrawableProvider provider, int pageIndex);
    }
}
