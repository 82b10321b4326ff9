package com.pspdfkit.internal.utilities

import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * A register of locks per file or other resource that needs protection when reading and writing. If a lock exists it will be returned, if not one will be created on demand.
 */
internal class ScopedReadWriteLockStore {

    /**
     * Weak references let unused locks be collected. While any caller still references a lock,
     * get() returns that same instance for its id.
     */
    private val lockStorage: HashMap<String, WeakReference<ScopedReadWriteLock>> = hashMapOf()

    /**
     * Fetches a lock with a given id. If a lock with that id doesn't exist one will be created.
     *
     * @param lockId The lock id.
     * @return The lock with the given id or a new lock if none existed.
     */
    fun get(lockId: String): ScopedReadWriteLock {
        // Lookup and insertion happen under one monitor, so two threads asking for a new id get
        // the same lock.
        synchronized(lockStorage) {
            lockStorage[lockId]?.get()?.let { existingLock -> return existingLock }
            return ScopedReadWriteLock(id = lockId, lockStore = this).also { lock ->
                lockStorage[lockId] = WeakReference(lock)
            }
        }
    }

    /**
     * Releases the reference to this [lock] from the register.
     *
     * @param lock The [ScopedReadWriteLock] to release.
     */
    fun releaseLock(lock: ScopedReadWriteLock) {
        synchronized(lockStorage) {
            // A late release of a replaced lock (from its finalizer) keeps the id's current lock.
            val current = lockStorage[lock.id]?.get()
            if (current == null || current === lock) lockStorage.remove(lock.id)
        }
    }
}
