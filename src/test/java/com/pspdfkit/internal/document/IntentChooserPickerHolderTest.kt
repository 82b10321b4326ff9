/*
 * Checks that IntentChooserPickerHolder starts an image chooser from a FragmentActivity and passes
 * the result to its OnImagePickedListener. pick drives one round trip with Robolectric shadows: it
 * starts the chooser, takes the started intent, feeds a result back and idles the main looper.
 * That way the callback has been delivered before events is read.
 */
package com.pspdfkit.internal.document

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntentChooserPickerHolderTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Records each listener call in order, so a test can tell which callback each result led to.
     */
    private val events = mutableListOf<String>()
    private val listener = object : IntentChooserImagePickerFragment.OnImagePickedListener {
        override fun onImagePicked(imageUri: Uri) { events += "picked $imageUri" }
        override fun onImagePickerCancelled() { events += "cancelled" }
        override fun onImagePickerUnknownError() { events += "error" }
        override fun onCameraPermissionDeclined(doNotAskAgain: Boolean) { events += "camera" }
    }

    /** Starts the chooser through a new holder and answers it with the result. */
    private fun pick(resultCode: Int, result: Intent?, title: String? = null): Intent {
        val holder = IntentChooserPickerHolder(activity.supportFragmentManager)
        holder.setOnImagePickedListener(listener)
        // startIntentChooser must report that it started the chooser; the title may be null.
        assertTrue(holder.startIntentChooser(title))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(chooser, resultCode, result)
        // Idling the main looper runs the queued result handling, so events is filled when pick
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
        return chooser
    }

    @Test
    fun startsAnImageChooserAndReportsWhatWasPicked() {
        val chooser = pick(Activity.RESULT_OK, Intent().setData(Uri.parse("content://images/1")), "Pick an image")
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Pick an image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        @Suppress("DEPRECATION") val pickImage = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(pickImage.action, pickImage.type))
        // Later holders find the same picker fragment.
        pick(Activity.RESULT_CANCELED, null)
        // An OK result whose intent has no data URI is reported as an unknown error, not a pick.
        pick(Activity.RESULT_OK, Intent())
        assertEquals(listOf("picked content://images/1", "cancelled", "error"), events)
        // Three holders were created, yet the fragment manager holds a single fragment.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }
}
