/*
 * Holds an object that becomes available later and runs callbacks against it, either at once or
 * after it arrives. Callers queue work with execute, and each task waits on a replay subject until
 * notifyObjectInitialized supplies the object; once the subject emits and completes, the task runs
 * on the main thread. async offers the same object as a Single. finish drops the object, cancels
 * queued work and swaps in a fresh subject so the holder can be initialized again.
 */
package com.pspdfkit.internal.utilities

import android.annotation.SuppressLint
import com.pspdfkit.internal.Modules
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.observers.DisposableMaybeObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.Executors

internal class LazyObjectHolder<T : Any> {

    /**
     * Receives the object once and then completes, replaying that element and the completion to
     * later subscribers, which is what releases queued tasks; finish replaces it because a
     * completed subject cannot emit again.
     */
    private var tasksSubject: ReplaySubject<T> = ReplaySubject.create(1)

    /**
     * Read when a task is enqueued in execute, so changing it later does not affect tasks already
     * queued.
     */
    private var asyncErrorHandler: Consumer<Throwable>? = null

    /**
     * Null until notifyObjectInitialized and again after finish; a non-null value selects the
     * synchronous paths in execute and async.
     */
    private var lazyObject: T? = null

    /**
     * Single background thread on which queued tasks subscribe; their results are then moved to
     * the main thread.
     */
    private val tasksScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    /**
     * Tracks every queued task so finish can cancel those that have not run yet.
     */
    private val disposables = CompositeDisposable()

    constructor()

    constructor(instance: T) {
        // Supplies the object at once, so the subject is already complete and later tasks can run
        // synchronously.
        notifyObjectInitialized(instance)
    }

    @SuppressLint("CheckResult")
    @JvmOverloads
    fun execute(function: Function<T>, alwaysRunAsync: Boolean = false) {
        val errorHandler = asyncErrorHandler
        val currentValue = lazyObject
        // Runs inline only when the object exists, async isn't forced, no earlier task is still
        // waiting on the subject, and the caller is on the UI thread; otherwise the task is queued
        // so it cannot run ahead of pending work.
        if (currentValue != null && !alwaysRunAsync && !tasksSubject.hasObservers() &&
            Modules.getThreading().isUiThread()) {
            function.apply(currentValue)
        } else {
            // lastElement emits only after the subject completes, so the task runs after
            // notifyObjectInitialized; if the subject completes empty, onComplete fires and the
            // task is dropped.
            val disposable = tasksSubject.lastElement()
                .subscribeOn(tasksScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableMaybeObserver<T>() {
                    override fun onSuccess(target: T) {
                        try {
                            function.apply(target)
                        } catch (throwable: Throwable) {
                            // Pass the error to the custom error handler if it's set.
                            if (errorHandler != null) {
                                try {
                                    errorHandler.accept(throwable)
                                } catch (t: Throwable) {
                                    // Fatal errors are rethrown; any other failure of the handler
                                    // is only logged.
                                    Exceptions.throwIfFatal(t)
                                    PdfLog.w(TAG, t, "Custom error handler illegally threw unhandled exception.")
                                }
                            } else {
                                // No error handler; rethrow the exception.
                                throw throwable
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        PdfLog.e(TAG, throwable, throwable.message)
                    }

                    override fun onComplete() {}
                })
            disposables.add(disposable)
        }
    }

    fun finish() {
        // Captured before the reference is cleared, since isInitialized reads lazyObject.
        val hasCompletedTasks = isInitialized

        // First clear the initialized object reference, to prevent any new calls from
        // running synchronously.
        lazyObject = null

        // Dispose any pending work.
        disposables.clear()

        // Complete the subject if the object was initialized.
        if (hasCompletedTasks) {
            tasksSubject.onComplete()
        }

        // Finally reset the subject, to be able to start from blank state.
        tasksSubject = ReplaySubject.create(1)
    }

    val nonNull: T
        get() {
            val holder = lazyObject
            // Fails when the object has not been supplied yet or finish has run.
            Preconditions.requireState(holder != null, "lazy object was null")
            return holder!!
        }

    fun get(): T? {
        return lazyObject
    }

    val async: Single<T>
        get() {
            val holder = lazyObject
            return if (holder != null) {
                Single.just(holder)
            } else {
                // Emits the object on the main thread once notifyObjectInitialized runs; if the
                // subject completes without an element, the Single errors.
                tasksSubject.firstOrError().subscribeOn(tasksScheduler).observeOn(AndroidSchedulers.mainThread())
            }
        }

    fun hasEnqueuedTasks(): Boolean {
        // Counts both tasks queued by execute and pending async subscribers.
        return tasksSubject.hasObservers()
    }

    val isInitialized: Boolean
        get() = lazyObject != null

    fun setAsyncErrorHandler(asyncErrorHandler: Consumer<Throwable>?) {
        this.asyncErrorHandler = asyncErrorHandler
    }

    fun notifyObjectInitialized(target: T) {
        if (this.lazyObject != null) {
            // Later calls are ignored, so the first object supplied stays until finish.
            return
        }
        this.lazyObject = target
        if (!tasksSubject.hasComplete()) {
            tasksSubject.onNext(target)
            // Completing right after the single onNext is what lets lastElement in execute emit.
            tasksSubject.onComplete()
        }
    }

    fun interface Function<T> {

        fun apply(t: T)
    }

    companion object {

        private const val TAG = ""
    }
}
