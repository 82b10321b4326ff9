/*
 * Pins down the exception type and exact message of each Preconditions check, and shows that
 * passing checks return their value or do nothing. Messages are compared in full, so any change to
 * their wording breaks this test.
 */
package com.pspdfkit.internal.utilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreconditionsTest {
    /**
     * Runs check, requires it to throw a T, and compares the thrown message with message. reified
     * lets T's class be passed to assertThrows.
     */
    private inline fun <reified T : Throwable> assertFails(message: String, crossinline check: () -> Unit) =
        assertEquals(message, assertThrows(T::class.java) { check() }.message)

    @Test
    fun failedChecksThrowTheirTypeWithTheirMessage() {
        assertEquals("x", Preconditions.requireArgumentNotNull("x", "uri"))
        // A null argument gives a fixed sentence naming the argument, and an extra text is
        // appended after a space.
        assertFails<IllegalArgumentException>("Argument 'uri' may not be null.") { Preconditions.requireArgumentNotNull(null as String?, "uri") }
        assertFails<IllegalArgumentException>("Argument 'uri' may not be null. Pass a file.") {
            Preconditions.requireArgumentNotNull(null as String?, "uri", "Pass a file.")
        }
        // Whitespace counts as not empty, and a null message is accepted when the check passes.
        Preconditions.requireArgumentNotEmpty(" " as CharSequence, null)
        assertFails<IllegalArgumentException>("name is empty") { Preconditions.requireArgumentNotEmpty("" as CharSequence, "name is empty") }
        // Null fails like an empty value, and with no message the text is Kotlin's require
        // default.
        assertFails<IllegalArgumentException>("Failed requirement.") { Preconditions.requireArgumentNotEmpty(null as CharSequence?, null) }
        assertFails<IllegalArgumentException>("no pages") { Preconditions.requireArgumentNotEmpty(emptyList<Int>(), "no pages") }
        assertFails<IllegalArgumentException>("no pages") { Preconditions.requireArgumentNotEmpty(arrayOf<Any?>(), "no pages") }
        assertFails<IllegalArgumentException>("a null page") { Preconditions.requireArgumentContainsNoNullItems(listOf(1, null), "a null page") }
        // Each family throws its own type: requireNotNull throws NullPointerException, and
        // requireState throws IllegalStateException. A null state message falls back to Kotlin's
        // check default.
        assertFails<NullPointerException>("no document") { Preconditions.requireNotNull(null as String?, "no document") }
        assertFails<IllegalStateException>("not loaded") { Preconditions.requireState(false, "not loaded") }
        assertFails<IllegalStateException>("Check failed.") { Preconditions.requireState(false, null) }
    }
}
