package com.pspdfkit.internal.utilities

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * A provider for read and write locks, with the allowance of being able to release them and their registry. The class extends [ReentrantReadWriteLock]
 * and served a single purpose of being able to free the lock from memory when it's no longer needed.
 *
 * @param id The id of the lock. Two lock instances with the same identifies point to the same lock, and while one holds the lock the other one should not
 * be able to access it.
 * @param lockStore The storage backing this lock.
 */
internal class ScopedReadWriteLock constructor(
    /**
     * The id of this lock. Two locks with the same id contain the same lock internally.
     */
    val id: String,
    /**
     * A store that backs the lock retention. Once [lockStore] detects there is no more references
     * to the [ScopedReadWriteLock] this lock gets removed.
     */
    private val lockStore: ScopedReadWriteLockStore
) : ReentrantReadWriteLock() {
    /**
     * Returns this lock. Holding that reference keeps the store's weak entry resolvable while the
     * lock is in use.
     */
    fun lockRead() = apply { readLock().lock() }
    fun lockWrite() = apply { writeLock().lock() }

    fun unlockRead() {
        // Must run on a thread that holds the read lock; otherwise ReentrantReadWriteLock throws
        // IllegalMonitorStateException.
        readLock().unlock()
    }

    fun unlockWrite() {
        writeLock().unlock()
    }

    /**
     * Once this [ScopedReadWriteLock] is no longer in use, it will release it's lock from the
     * [ScopedReadWriteLockStore]. Once there are not reference left to the [ScopedReadWriteLockStore],
     * it will get removed.
     */
    protected fun finalize() {
        // Runs when the garbage collector reclaims this lock, so no caller can still hold it. The
        // store then drops the entry for this id.
        lockStore.releaseLock(this)
    }
}
