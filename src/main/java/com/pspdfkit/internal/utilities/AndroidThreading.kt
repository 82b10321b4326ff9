/*
 * Supplies schedulers and main-thread dispatch for Threading on Android. Background work shares
 * one priority scheduler sized to the processor count, while I/O uses RxJava's io scheduler. The
 * run variants execute inline on the UI thread; otherwise all variants hand work to the main
 * looper, and Callable versions block until the result returns.
 */
package com.pspdfkit.internal.utilities

import android.os.Handler
import android.os.Looper

import com.pspdfkit.internal.utilities.threading.PriorityScheduler

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.Callable
import java.util.concurrent.Executor

/**
 * Provides access to threading helpers on Android devices.
 */
internal class AndroidThreading : Threading {

    /** Default scheduler for background work (except disk I/O). */
    private val computationScheduler = getNewPriorityScheduler("pspdfkit-computation", Runtime.getRuntime().availableProcessors())

    /** Executor running tasks on the UI thread. */
    private val mainThreadExecutor: Executor = UiThreadExecutor()

    /**
     * Without an explicit priority, background work is queued at priority 5.
     */
    override fun getBackgroundScheduler(): Scheduler = getBackgroundScheduler(5)

    override fun getBackgroundScheduler(priority: Int): Scheduler {
        // Every priority draws on the same computationScheduler, whose maximum pool size is the
        // processor count.
        return computationScheduler.priority(priority)
    }

    override fun getIoScheduler(priority: Int): Scheduler {
        return Schedulers.io()
    }

    override fun isUiThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    override fun <Result> runOnTheMainThread(callable: Callable<Result>): Result {
        return executeOnTheMainThread(callable, runImmediately = true)
    }

    override fun runOnTheMainThread(runnable: Runnable) {
        executeOnTheMainThread(runnable, runImmediately = true)
    }

    override fun <Result> postOnTheMainThread(callable: Callable<Result>): Result {
        return executeOnTheMainThread(callable, runImmediately = false)
    }

    override fun postOnTheMainThread(runnable: Runnable) {
        executeOnTheMainThread(runnable, runImmediately = false)
    }

    override fun getNewPriorityScheduler(threadName: String, maximumPoolSize: Int): PriorityScheduler {
        return PriorityScheduler(threadName, maximumPoolSize)
    }

    private fun <Result> executeOnTheMainThread(callable: Callable<Result>, runImmediately: Boolean): Result {
        return try {
            // Off the UI thread, or when posting, the callable runs in a Single subscribed on the
            // Android main-thread scheduler, and blockingGet waits for its value.
            if (runImmediately && isUiThread()) callable.call() else @Suppress("UNCHECKED_CAST") (Single.fromCallable(callable as Callable<Any>).subscribeOn(AndroidSchedulers.mainThread()).blockingGet() as Result)
        } catch (e: Exception) {
            // Exceptions.propagate rethrows runtime exceptions as they are and wraps checked ones
            // unchecked.
            throw Exceptions.propagate(e)
        }
    }

    private fun executeOnTheMainThread(runnable: Runnable, runImmediately: Boolean) {
        if (runImmediately && isUiThread()) {
            runnable.run()
        } else {
            // Handler posting queues the runnable, so this call returns without waiting for it to
            // run.
            mainThreadExecutor.execute(runnable)
        }
    }

    /**
     * Executes a [Runnable] on the main UI thread using a [Handler].
     */
    private class UiThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
