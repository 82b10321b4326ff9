/*
 * Runs work from RxJava schedulers on one shared thread pool and orders the waiting tasks by
 * priority. Each scheduler made by priority wraps every runnable in a Task that carries the
 * priority and a sequence number, and the pool's priority queue sorts on both.
 */
package com.pspdfkit.internal.utilities.threading

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * A pool of up to [maximumPoolSize] named threads whose queued tasks run by priority: [priority]
 * gives a scheduler whose tasks go before those of lower priorities, first come first served
 * within one priority.
 */
internal class PriorityScheduler(threadName: String, maximumPoolSize: Int) {

    private val threadCount = AtomicInteger()
    private val order = AtomicLong()

    /**
     * Core and maximum size are equal and the queue is unbounded, so the thread count never
     * exceeds maximumPoolSize. Idle threads, core ones included, end after 30 seconds, and new
     * ones are started with a number that keeps counting up. Daemon threads don't keep the process
     * alive. While the pool holds fewer threads than its size, a new task starts at once, so
     * priority only orders tasks that have to wait.
     */
    private val executor = ThreadPoolExecutor(
        maximumPoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, PriorityBlockingQueue(),
    ) { runnable -> Thread(runnable, "$threadName-${threadCount.incrementAndGet()}").apply { isDaemon = true } }
        .apply { allowCoreThreadTimeOut(true) }

    private inner class Task(val priority: Int, val runnable: Runnable) : Runnable, Comparable<Task> {
        /**
         * Numbered when the task is submitted, which gives the first-come order within one
         * priority.
         */
        val sequence = order.getAndIncrement()
        override fun run() = runnable.run()
        /**
         * Higher priority sorts first, then lower sequence: a priority 10 task queued after a
         * priority 5 task runs first, and two priority 5 tasks run in the order they were
         * submitted.
         */
        override fun compareTo(other: Task) =
            if (priority != other.priority) other.priority.compareTo(priority) else sequence.compareTo(other.sequence)
    }

    /** A scheduler that runs its work on this pool with the given priority. */
    fun priority(priority: Int): Scheduler = Schedulers.from { runnable -> executor.execute(Task(priority, runnable)) }

    /** Stops the pool's threads once their queued tasks are done; later tasks are refused. */
    fun shutdown() = executor.shutdown()

    /** Stops the pool and waits up to the given time for its running tasks to end. */
    fun awaitShutdown(timeoutMs: Long) {
        executor.shutdown()
        // Returns when all tasks, including queued ones, have ended or the timeout has passed,
        // whichever comes first.
        executor.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS)
    }
}
