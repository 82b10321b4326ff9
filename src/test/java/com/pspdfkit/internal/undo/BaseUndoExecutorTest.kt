/*
 * Tests BaseUndoExecutor through a small executor that undoes and redoes adding a string to a
 * list. Undo and redo change the list at once on the caller's thread, and the listener is notified
 * afterwards on an RxJava IO thread. A failed undo throws to the caller and sends no notification.
 * The last test checks that compound edits compare by their edits in order.
 */
package com.pspdfkit.internal.undo

import com.pspdfkit.undo.exceptions.UndoEditFailedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BaseUndoExecutorTest {
    /**
     * The type of edit the executor handles, passed as its class to the base constructor.
     */
    private data class AddItem(val item: String) : Edit

    /** Undoes and redoes the adding of an item to a list. */
    private class AddItemExecutor(val list: MutableList<String>, listener: UndoExecutorListener<AddItem>) :
        BaseUndoExecutor<AddItem>(AddItem::class.java, listener) {
        /**
         * Undoing an edit whose item is not in the list throws, and the list stays unchanged.
         */
        override fun performUndo(edit: AddItem) {
            if (!list.remove(edit.item)) throw UndoEditFailedException("${edit.item} is not in the list")
        }

        override fun performRedo(edit: AddItem) {
            list += edit.item
        }
    }

    private val list = mutableListOf("a")
    /**
     * A blocking queue, because the listener runs on another thread and the test has to wait for
     * it.
     */
    private val notified = LinkedBlockingQueue<Pair<AddItem, String>>()
    private val executor = AddItemExecutor(list) { _, edit -> notified += edit to Thread.currentThread().name }

    @Test
    fun undoAndRedoChangeTheListAndNotifyTheListenerOnTheIoScheduler() {
        executor.undo(AddItem("a"))
        assertEquals(emptyList<String>(), list)
        // poll waits up to five seconds for the notification. The !! fails the test if it never
        // arrives.
        val (edit, thread) = notified.poll(5, TimeUnit.SECONDS)!!
        assertEquals(AddItem("a"), edit)
        // RxJava's IO scheduler names its threads RxCachedThreadScheduler, so this prefix shows
        // the listener ran there.
        assertTrue(thread, thread.startsWith("RxCachedThreadScheduler"))

        executor.redo(AddItem("a"))
        assertEquals(listOf("a"), list)
        assertEquals(AddItem("a"), notified.poll(5, TimeUnit.SECONDS)?.first)
    }

    @Test
    fun aFailedUndoPropagatesWithoutNotifying() {
        // The failure is thrown on the calling thread, not only reported through the listener.
        val error = assertThrows(UndoEditFailedException::class.java) { executor.undo(AddItem("b")) }
        assertEquals("b is not in the list", error.message)
        assertEquals(listOf("a"), list)
        // No notification within 300 ms counts as none being sent.
        assertNull(notified.poll(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun compoundEditsAreEqualWhenTheirEditsAreInTheSameOrder() {
        // Equal lists of edits in the same order give equal compound edits with equal hash codes.
        // Swapping the order makes them unequal.
        val ab = CompoundEdit(listOf(AddItem("a"), AddItem("b")))
        assertEquals(ab, CompoundEdit(listOf(AddItem("a"), AddItem("b"))))
        assertEquals(ab.hashCode(), CompoundEdit(listOf(AddItem("a"), AddItem("b"))).hashCode())
        assertNotEquals(ab, CompoundEdit(listOf(AddItem("b"), AddItem("a"))))
    }
}
