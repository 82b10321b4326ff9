/*
 * Declares how callers read and change a document's annotations. Each operation comes as a
 * blocking call and as an RxJava type (Observable, Maybe, Single or Completable) that does the
 * same work. Z-order ties getAnnotations, getZIndex and moveAnnotation together, because all three
 * count positions from the bottom of a page's list. Changes are reported to listeners registered
 * through addOnAnnotationUpdatedListener, whose callbacks are marked to run on the UI thread.
 */
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.EnumSet;
import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/** The annotations of a document: reads them, adds, removes and reorders them, and tells listeners of changes. */
public interface AnnotationProvider {

    /** Told of annotations created, changed, removed and reordered on the document's pages. */
    interface OnAnnotationUpdatedListener {
        @UiThread
        void onAnnotationCreated(@NonNull Annotation annotation);

        @UiThread
        void onAnnotationUpdated(@NonNull Annotation annotation);

        @UiThread
        void onAnnotationRemoved(@NonNull Annotation annotation);

        /**
         * Carries the page's list both before and after a reorder, so a listener can compare
         * positions without asking the provider again.
         */
        @UiThread
        void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder);
    }

    /** The annotations of a page, bottom first. */
    @NonNull
    List<Annotation> getAnnotations(int pageIndex);

    @NonNull
    Observable<List<Annotation>> getAnnotationsAsync(int pageIndex);

    /** The annotation with the given object number on the page. */
    @NonNull
    Maybe<Annotation> getAnnotationAsync(int pageIndex, int objectNumber);

    /** The annotations of the given types on all pages. */
    @NonNull
    List<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> types);

    /** The annotations of the given types on pageCount pages from pageIndex, one by one. */
    @NonNull
    Observable<Annotation> getAllAnnotationsOfTypeAsync(@NonNull EnumSet<AnnotationType> types, int pageIndex, int pageCount);

    void addAnnotationToPage(@NonNull Annotation annotation);

    @NonNull
    Completable addAnnotationToPageAsync(@NonNull Annotation annotation);

    void removeAnnotationFromPage(@NonNull Annotation annotation);

    @NonNull
    Completable removeAnnotationFromPageAsync(@NonNull Annotation annotation);

    /** The position of the annotation among those of its page, 0 at the bottom. */
    int getZIndex(@NonNull Annotation annotation);

    @NonNull
    Single<Integer> getZIndexAsync(@NonNull Annotation annotation);

    /**
     * zIndex uses the same scale that getZIndex returns, so 0 moves the annotation to the bottom
     * of its page.
     */
    void moveAnnotation(@NonNull Annotation annotation, int zIndex);

    @NonNull
    Completable moveAnnotationAsync(@NonNull Annotation annotation, int zIndex);

    /**
     * Pair each registration with a removal of the same instance to stop its callbacks.
     */
    void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);
}
