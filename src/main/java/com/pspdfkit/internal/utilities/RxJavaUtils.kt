package com.pspdfkit.internal.utilities

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action

internal object RxJavaUtils {
    /**
     * Safely disposes of a [Disposable] and runs the given actionAfterDispose when the [Disposable] was not previously disposed.
     *
     * @param disposable The [Disposable] to dispose.
     * @param actionAfterDispose An optional action to run after disposal, if [Disposable.dispose] was called on the [Disposable].
     * @return Always null so the [Disposable] can be set to null.
     */
    @JvmStatic
    @JvmOverloads
    fun safelyDispose(disposable: Disposable?, actionAfterDispose: Action? = null): Disposable? {
        // Null or already disposed input is left alone, so the action runs only when this call
        // performs the disposal.
        disposable?.let {
            if (!disposable.isDisposed) {
                disposable.dispose()
                actionAfterDispose?.run()
            }
        }
        // Returning null lets callers write disposable = safelyDispose(disposable) to clear their
        // field.
        return null
    }

    /**
     * Adds this [Disposable] to the given [CompositeDisposable].
     *
     * @param compositeDisposable The [CompositeDisposable] to add this [Disposable] to.
     * @return Self for easier method chaining.
     */
    @JvmStatic
    fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
        // Returns the same instance, so the call can sit at the end of a subscribe chain.
        compositeDisposable.add(this)
        return this
    }

    /**
     * Returns a [Maybe] with the given element if it is not null or [Maybe.empty] if it is null.
     *
     * @param item The item to wrap in a [Maybe] and return.
     *
     * @return The given item wrapped in a [Maybe] or empty [Maybe] if the item was null.
     */
    @JvmStatic
    fun <T : Any> maybeOfNullable(item: T?): Maybe<T> {
        // Maybe.just does not accept null, hence the explicit branch.
        return if (item != null) Maybe.just(item) else Maybe.empty<T>()
    }
}
