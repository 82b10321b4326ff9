/*
 * Tests the shared threading module: running and posting work on the main thread, the UI-thread
 * and background-thread checks, the background scheduler's thread names, and priority scheduling.
 * Robolectric's main looper runs only when the test drives it. Posted work therefore waits until
 * the looper is idled, while a call made from the main thread runs inline. The priority test
 * blocks a one-thread scheduler with a gate so that later tasks queue up and run in order.
 */
package com.pspdfkit.internal.utilities

import android.os.Looper
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.idleMainUntil
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AndroidThreadingTest {
    private val threading = Modules.getThreading()

    @Test
    fun runOnTheMainThreadFromABackgroundThreadReturnsTheResultOfWorkOnTheMainLooper() {
        val result = AtomicReference<Boolean>()
        // The worker blocks in runOnTheMainThread until the callable has run on the main looper.
        // The test thread is the main thread, so it has to keep driving the looper until the
        // worker ends.
        val worker = thread { result.set(threading.runOnTheMainThread(Callable { Looper.myLooper() == Looper.getMainLooper() })) }
        idleMainUntil { !worker.isAlive }
        assertEquals(true, result.get())
    }

    @Test
    fun onTheMainThreadRunRunsAtOnceAndPostWaitsForTheLooper() {
        val ran = mutableListOf<String>()
        threading.postOnTheMainThread(Runnable { ran += "posted" })
        threading.runOnTheMainThread(Runnable { ran += "run" })
        // runOnTheMainThread called on the main thread runs at once. The posted task waits for the
        // looper, even though it was queued first.
        assertEquals(listOf("run"), ran)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("run", "posted"), ran)
    }

    @Test
    fun threadChecksThrowOnTheWrongThreadAndTheBackgroundSchedulerLeavesTheMainThread() {
        // On the main thread the UI check passes. The background check throws with the given
        // message as the exception message.
        threading.ensureUiThread("unused")
        assertEquals("off the UI thread only", assertThrows(IllegalStateException::class.java) {
            threading.ensureBackgroundThread("off the UI thread only")
        }.message)

        // Both checks run inside a callable on the background scheduler. The UI check's failure is
        // captured instead of thrown, so it can be checked afterwards on the main thread.
        val (threadName, uiThreadError) = Single.fromCallable {
            threading.ensureBackgroundThread("unused")
            Thread.currentThread().name to runCatching { threading.ensureUiThread("UI thread only") }.exceptionOrNull()
        }.subscribeOn(threading.getBackgroundScheduler()).blockingGet()
        // Background scheduler threads are named with this prefix.
        assertTrue(threadName, threadName.startsWith("pspdfkit-computation-"))
        assertTrue(uiThreadError is IllegalStateException && uiThreadError.message == "UI thread only")
    }

    @Test
    fun queuedWorkRunsByPriorityThenInOrderOfArrival() {
        // One thread, so only one task runs at a time and the others wait in the queue.
        val scheduler = threading.getNewPriorityScheduler("one-thread", 1)
        val gate = CountDownLatch(1)
        val done = CountDownLatch(5)
        val order = Collections.synchronizedList(mutableListOf<String>())
        // The first task holds the only thread until the gate opens, so the four tasks after it
        // all queue before any of them can run.
        scheduler.priority(0).scheduleDirect { gate.await(); done.countDown() }
        for ((priority, name) in listOf(1 to "low", 10 to "high", 5 to "middle", 10 to "second high")) {
            scheduler.priority(priority).scheduleDirect { order += name; done.countDown() }
        }
        gate.countDown()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // Higher priority runs first. The two tasks at priority 10 keep their arrival order.
        assertEquals(listOf("high", "second high", "middle", "low"), order)
    }
}
