/*
 * Lets a provider limit the pages it serves: subclasses override getFilteredPages, and the default
 * returns the shared, unmodifiable empty constant that stands for every page.
 */
package com.pspdfkit.ui;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Gives objects for the pages of a document, for all pages or for those it names. */
public abstract class PageObjectProvider {
    /** Stands for "every page"; compared by identity. */
    public static final Set<Integer> NO_FILTERED_PAGES = Collections.unmodifiableSet(new HashSet<>());

    /** The pages this provider has objects for, or {@link #NO_FILTERED_PAGES} for all. */
    @NonNull
    public Set<Integer> getFilteredPages() {
        return NO_FILTERED_PAGES;
    }
}
