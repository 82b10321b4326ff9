package com.pspdfkit.internal.views.drawables;

import D5.a_2;

import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.rx.Signal;
import com.pspdfkit.ui.PageObjectProvider;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.rxjava3.core.q_2;
import io.reactivex.rxjava3.core.v_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps a collection of T, where T extends {@link PageObjectProvider} and handles
 * creating Rx queries for users of the T objects.
 */
public class PageObjectProviderCollection<T extends PageObjectProvider> {

    private final v_2 backgroundScheduler;
    private final ListenerCollection<T> pageObjectProviders;
    /**
     * Starts with one signal, so every subscriber gets the current provider list at once instead
     * of waiting for the first change.
     */
    private final a_2 update = a_2.s0(Signal.signal());

    public PageObjectProviderCollection() {
        this(
                E5.a_2.a());
    }

    PageObjectProviderCollection( v_2 backgroundScheduler ) {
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
    public q_2 observeAllProviders() {
        // Each emission copies the providers so subscribers never see later changes through the
        // list they received; the mapping runs per signal on the background scheduler.
        return update
                .m0()
                .N( __ -> new ArrayList<>(pageObjectProviders.get()))
                .X( backgroundScheduler );
    }

    /**
     * Observes all providers that match a page index.
     *
     * @param pageIndex Page index for which providers should be returned.
     * @return A stream that emits whenever objects are added or removed.
     */
    public q_2 observeProvidersForPage(final int pageIndex) {
        return update
                .m0()
                .N( __ -> {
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
                .X( backgroundScheduler );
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
