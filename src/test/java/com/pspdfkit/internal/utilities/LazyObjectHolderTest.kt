/*
 * Checks that LazyObjectHolder holds back work until its object arrives and then runs each
 * function with that object on the main looper. It also checks that finish() makes later work wait
 * for the next object.
 */
package com.pspdfkit.internal.utilities

import android.os.Looper
import com.pspdfkit.internal.idleMainUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LazyObjectHolderTest {
    @Test
    fun workWaitsForTheObjectAndThenRunsOnTheMainThread() {
        val holder = LazyObjectHolder<String>()
        val ran = mutableListOf<String>()
        val record = LazyObjectHolder.Function<String> { ran += "$it on main: ${Looper.myLooper() == Looper.getMainLooper()}" }

        holder.execute(record)
        // Nothing runs before notifyObjectInitialized.
        assertEquals(emptyList<String>(), ran)
        holder.notifyObjectInitialized("first")
        idleMainUntil { ran.isNotEmpty() }
        // Once the object is known, this call runs at once: both entries are present without
        // further idling.
        holder.execute(record)
        assertEquals(listOf("first on main: true", "first on main: true"), ran)

        holder.finish()
        // After finish the first object is not reused, and this call waits for "second".
        holder.execute(record)
        holder.notifyObjectInitialized("second")
        idleMainUntil { ran.size == 3 }
        assertEquals("second on main: true", ran.last())
    }
}
