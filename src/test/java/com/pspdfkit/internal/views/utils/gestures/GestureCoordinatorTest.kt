/*
 * Checks how GestureCoordinator hands a gesture to an ordered list of receivers. Synthetic
 * MotionEvents are fed to onTouchEvent, and the main looper's clock is advanced so that tap
 * confirmation and long-press timeouts fire. Every Receiver appends its callbacks to one shared
 * log, so the tests can check who is asked, in what order, who sees down, up or cancel, and who
 * keeps a scroll. Each receiver has a fixed set of wanted gestures, a fixed answer for whether it
 * uses a gesture, and a fixed exclusivity claim.
 */
package com.pspdfkit.internal.views.utils.gestures

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Which receiver gets which gesture. */
@RunWith(RobolectricTestRunner::class)
class GestureCoordinatorTest {
    /**
     * Shared by all receivers, so its order is the order in which callbacks were made across them.
     */
    private val log = mutableListOf<String>()

    /**
     * wants decides interest per gesture, uses is returned by every gesture callback, and
     * exclusive answers isDisallowInterceptGesture for any down.
     */
    private inner class Receiver(
        private val name: String,
        private val wants: Set<Gesture>,
        private val uses: Boolean,
        private val exclusive: Boolean = false,
    ) : GestureReceiver {
        override fun onDown(e: MotionEvent) { log += "$name down" }
        override fun onUp(e: MotionEvent) { log += "$name up" }
        override fun onCancel(e: MotionEvent) { log += "$name cancel" }
        override fun onTap(e: MotionEvent) = uses.also { log += "$name tap" }
        override fun onDoubleTap(e: MotionEvent) = uses.also { log += "$name double tap" }
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) = uses.also { log += "$name scroll" }
        override fun onLongPress(e: MotionEvent) = uses.also { log += "$name long press" }
        override fun isDisallowInterceptGesture(downEvent: MotionEvent) = exclusive
        override fun isInterestedInGesture(gesture: Gesture, downEvent: MotionEvent) = gesture in wants
    }

    private val coordinator = GestureCoordinator(RuntimeEnvironment.getApplication())
    private val start = SystemClock.uptimeMillis()

    private fun event(action: Int, atMs: Long, x: Float = 10f, y: Float = 10f) {
        // Every event's down time is start, and its event time is start plus atMs.
        coordinator.onTouchEvent(MotionEvent.obtain(start, start + atMs, action, x, y, 0))
    }

    /**
     * Advances the main looper's clock so that delayed work, such as confirming a tap or timing a
     * long press, runs.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun tap() {
        event(MotionEvent.ACTION_DOWN, 0)
        event(MotionEvent.ACTION_UP, 50)
        // 400 ms outlasts the platform's double-tap timeout, so the tap is confirmed as single
        // before anything is checked.
        idle(400)
    }

    @Test
    fun aTapGoesInOrderToTheInterestedReceiversUntilOneUsesIt() {
        coordinator.setOrderedGestureReceivers(Gesture.Tap,
            Receiver("a", setOf(Gesture.Tap), uses = false), Receiver("b", emptySet(), uses = true),
            Receiver("c", setOf(Gesture.Tap), uses = true), Receiver("d", setOf(Gesture.Tap), uses = true))
        tap()
        // a wants the tap but declines it; b is skipped because it doesn't want taps; c uses it,
        // so d is never asked.
        assertEquals(listOf("a tap", "c tap"), log.filter { it.endsWith("tap") })
        // Every receiver sees the touch go down and up.
        assertEquals(4, log.count { it.endsWith("down") })
        assertEquals(4, log.count { it.endsWith("up") })
    }

    @Test
    fun aReceiverThatClaimsTheGestureGetsItAlone() {
        coordinator.setOrderedGestureReceivers(Gesture.Tap,
            Receiver("a", setOf(Gesture.Tap), uses = true), Receiver("b", setOf(Gesture.Tap), uses = true, exclusive = true))
        tap()
        // An exclusive receiver keeps a from seeing even the down and the up.
        assertEquals(listOf("b down", "b up", "b tap"), log)
    }

    @Test
    fun theFirstReceiverToUseAScrollKeepsItAndALongPressCancelsTheOthers() {
        coordinator.setOrderedGestureReceivers(Gesture.Scroll,
            Receiver("a", setOf(Gesture.Scroll), uses = false), Receiver("b", setOf(Gesture.Scroll), uses = true))
        event(MotionEvent.ACTION_DOWN, 0)
        (1..3).forEach { event(MotionEvent.ACTION_MOVE, it * 20L, 10f, 10f + it * 40) }
        event(MotionEvent.ACTION_UP, 80, 10f, 130f)
        // a is asked once and declines; b takes the first scroll and gets every later one.
        assertEquals(listOf("a scroll", "b scroll", "b scroll", "b scroll"), log.filter { it.endsWith("scroll") })

        log.clear()
        coordinator.setOrderedGestureReceivers(Gesture.LongPress,
            Receiver("c", setOf(Gesture.LongPress), uses = true), Receiver("d", setOf(Gesture.LongPress), uses = true))
        event(MotionEvent.ACTION_DOWN, 1000)
        // One second outlasts the long-press timeout.
        idle(1000)
        // c takes the long press, and d, also interested, gets a cancel instead of being asked;
        // downs are filtered out.
        assertEquals(listOf("c long press", "d cancel"), log.filter { it.startsWith("c") || it.startsWith("d") }.filter { !it.endsWith("down") })
    }

    @Test
    fun aDragStaysWithTheGroupMemberThatTookItsFirstScroll() {
        val wantedByA = mutableSetOf<Gesture>()
        // The two receivers form one ordered group; a wants nothing at first, so b takes the first
        // scroll.
        coordinator.setOrderedGestureReceivers(Gesture.Scroll, SimpleGestureReceiver.OrderedGestureReceiverGroup(
            listOf(Receiver("a", wantedByA, uses = true), Receiver("b", setOf(Gesture.Scroll), uses = true))))
        event(MotionEvent.ACTION_DOWN, 0)
        event(MotionEvent.ACTION_MOVE, 20, 10f, 50f)
        // Mid-drag the first member would take a new scroll (as a handle that came under the finger): this one stays with b.
        wantedByA += Gesture.Scroll
        event(MotionEvent.ACTION_MOVE, 40, 10f, 90f)
        event(MotionEvent.ACTION_UP, 60, 10f, 90f)
        assertEquals(listOf("b scroll", "b scroll"), log.filter { it.endsWith("scroll") })
    }
}
