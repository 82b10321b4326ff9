package com.pspdfkit.internal.views.drawables;

import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.rx.Signal;
import com.pspdfkit.ui.PageObjectProvider;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps a collection of T, where T extends {@link PageObjectProvider} and handles
 * creating Rx queries for users of the T objects.
 */
public class PageObjectProviderCollection<T extends PageObjectProvider> {

    private final Scheduler backgroundScheduler;
    private final ListenerCollection<T> pageObjectProviders;
    /**
     * Starts with one signal, so every subscriber gets the current provider list at once instead
     * of waiting for the first change.
     */
    private final BehaviorSubject<Signal> update = BehaviorSubject.createDefault(Signal.signal());

    public PageObjectProviderCollection() {
        this(
                Schedulers.computation());
    }

    PageObjectProviderCollection( Scheduler backgroundScheduler ) {
        // Any change to the provider set pushes a signal, which makes every observer rebuild its
        // list.
        pageObjectProviders = new ListenerCollection<T>( pageObjectProvidersSet -> update.onNext(Signal.signal()) );
        this.backgroundScheduler = backgroundScheduler;
    }

    /**
     * Adds a {@link PageObjectProvider} provider to the collection.
     *
     * @param provider The provider to add.
     */
    public void addProvider(final T provider) {
        Preconditions.requireArgumentNotNull(provider, "provider");
        pageObjectProviders.add(provider);
    }

    /**
     * Observes all providers that have been added to the collection.
     *
     * @return A stream that emits whenever objects are added or removed.
     */
    public Observable<? extends List<T>> observeAllProviders() {
        // Each emission copies the providers so subscribers never see later changes through the
        // list they received; the mapping runs per signal on the background scheduler.
        return update
                .hide()
                .map( __ -> new ArrayList<>(pageObjectProviders.get()))
                .subscribeOn( backgroundScheduler );
    }

    /**
     * Observes all providers that match a page index.
     *
     * @param pageIndex Page index for which providers should be returned.
     * @return A stream that emits whenever objects are added or removed.
     */
    public Observable<? extends List<T>> observeProvidersForPage(final int pageIndex) {
        return update
                .hide()
                .map( __ -> {
                    final List<T> matchedProviders = new ArrayList<>();
                    for( final T provider : pageObjectProviders ) {
                        final Set<Integer> filteredPages = provider.getFilteredPages();
                        // The identity check on NO_FILTERED_PAGES means "all pages", so such
                        // providers match every index; any other set must contain the index.
                        if(filteredPages == PdfDrawableProvider.NO_FILTERED_PAGES || filteredPages.contains( pageIndex )) {
                            matchedProviders.add( provider );
                        }
                    }
                    return matchedProviders;
                })
                .subscribeOn( backgroundScheduler );
    }

    /**
     * Removes a {@link PageObjectProvider} from the collection.
     *
     * @param provider The provider to remove.
     */
    public void removeProvider(final T provider) {
        Preconditions.requireArgumentNotNull(provider, "provider");
        pageObjectProviders.remove(provider);
    }
}
