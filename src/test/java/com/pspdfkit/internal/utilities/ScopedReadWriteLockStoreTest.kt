/*
 * Checks that ScopedReadWriteLockStore hands out one lock per id until that lock is released, and
 * that each id gets its own lock. It runs on plain JUnit with no Android runtime.
 */
package com.pspdfkit.internal.utilities

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class ScopedReadWriteLockStoreTest {
    @Test
    fun anIdKeepsOneLockUntilThatLockIsReleased() {
        val store = ScopedReadWriteLockStore()
        val first = store.get("file").lockWrite()
        assertSame(first, store.get("file"))
        assertNotSame(first, store.get("other"))
        first.unlockWrite()

        // The lock is unlocked first and only then released. The next get for the same id builds a
        // new lock.
        store.releaseLock(first)
        val second = store.get("file")
        assertNotSame(first, second)
        // A late release of the old lock (its finalizer) must not drop the lock now in use.
        store.releaseLock(first)
        assertSame(second, store.get("file"))
    }
}
