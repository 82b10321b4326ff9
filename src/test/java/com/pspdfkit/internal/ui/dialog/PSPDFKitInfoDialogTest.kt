/*
 * Checks showPSPDFInfoDialog: with a resumed activity and ActivityContextProvider registered, it
 * returns true and shows an alert dialog whose message is NativeLicense's raw JSON string; after
 * that activity has been paused, stopped and destroyed, it returns false and shows nothing.
 */
package com.pspdfkit.internal.ui.dialog

import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.ui.TestActivity
import com.pspdfkit.internal.ui.idle
import com.pspdfkit.internal.utilities.ActivityContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PSPDFKitInfoDialogTest {
    @Test
    fun showsTheLicenceOverTheResumedActivityAndNothingWithoutOne() {
        // Registered before the activity is built, so the whole lifecycle of the activity happens
        // after registration.
        ActivityContextProvider.register(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup()
        assertTrue(showPSPDFInfoDialog())
        // Idles so any work posted by the call has run before the latest dialog is read.
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf(NativeLicense.rawJsonString(), true), listOf(shadowOf(dialog).message.toString(), dialog.isShowing))
        activity.pause().stop().destroy()
        assertFalse(showPSPDFInfoDialog())
    }
}
