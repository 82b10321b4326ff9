/*
 * Checks that ClipboardUtils.setClipboardText puts text on the system clipboard and reports
 * success, and that it shows its toast only when called on the main thread. One test makes three
 * calls in order against the same clipboard: one on the test's main thread, one on a background
 * thread, and one with empty text.
 */
package com.pspdfkit.internal.utilities

import android.content.ClipboardManager
import com.pspdfkit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ClipboardUtilsTest {
    @Test
    fun copiesTheTextAndToastsOnlyOnTheMainThread() {
        val context = RuntimeEnvironment.getApplication()
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        fun clipText() = clipboard.primaryClip!!.getItemAt(0).text.toString()
        val copied = R.string.pspdf__text_copied_to_clipboard

        assertTrue(ClipboardUtils.setClipboardText("first", "label", context, copied))
        assertEquals("first", clipText())
        assertEquals(context.getString(copied), ShadowToast.getTextOfLatestToast())

        var copiedOffMain = false
        // join() waits for the thread to end, so copiedOffMain and the clip are read only after
        // the call has finished.
        thread { copiedOffMain = ClipboardUtils.setClipboardText("second", "label", context, copied) }.join()
        assertTrue(copiedOffMain)
        assertEquals("second", clipText())
        // Still one toast: the background call copied the text but showed nothing.
        assertEquals(1, ShadowToast.shownToastCount())

        // Empty text returns false, and the clip from the second call stays.
        assertFalse(ClipboardUtils.setClipboardText("", "label", context, copied))
        assertEquals("second", clipText())
    }
}
