package com.pspdfkit.internal.utilities

import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.Callable

/** Assigns tasks to different threads. */
internal interface Threading {

    /**
     * Throws an [IllegalStateException] if the current method is called on the UI thread.
     *
     * @param exceptionMessage The message of the exception thrown when the method is called on the main thread.
     */
    fun ensureBackgroundThread(exceptionMessage: String) {
        // The main thread and the UI thread are treated as the same thread here, so both checks
        // depend only on isUiThread().
        if (isUiThread()) {
            throw IllegalStateException(exceptionMessage)
        }
    }

    /** Returns `true` if the current thread is also the UI thread. */
    fun isUiThread(): Boolean

    /** Returns a scheduler for the background thread. */
    fun getBackgroundScheduler(): Scheduler

    /** Returns a background [Scheduler] with the given thread priority. */
    fun getBackgroundScheduler(priority: Int): Scheduler

    /** Returns a [Scheduler] for IO tasks with the given thread priority. */
    fun getIoScheduler(priority: Int): Scheduler

    /** Returns a new [PriorityScheduler] with a custom thread name and priority assigned. */
    fun getNewPriorityScheduler(threadName: String, priority: Int): PriorityScheduler

    /** Runs the provided callable on the main thread and returns its result. */
    fun <Result> runOnTheMainThread(callable: Callable<Result>): Result

    /** Runs the provided runnable on the main thread. */
    fun runOnTheMainThread(runnable: Runnable)

    /** Posts the provided callable on the main thread. */
    fun <Result> postOnTheMainThread(callable: Callable<Result>): Result

    /** Posts the provided runnable on the main thread. */
    fun postOnTheMainThread(runnable: Runnable)

    /**
     * Throws an [IllegalStateException] if the current method is not called on the UI thread.
     *
     * @param exceptionMessage The message of the exception thrown when the method is not called on the main thread.
     */
    fun ensureUiThread(exceptionMessage: String) {
        // Default implementation shared by all implementers; only isUiThread() must be provided
        // for this check to work.
        if (!isUiThread()) {
            throw IllegalStateException(exceptionMessage)
        }
    }
}
