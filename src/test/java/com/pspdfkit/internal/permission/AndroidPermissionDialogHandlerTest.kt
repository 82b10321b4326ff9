/*
 * Checks how AndroidPermissionDialogHandler asks for runtime permissions inside a Robolectric
 * AppCompat activity. If the permissions are already granted, the callback gets true at once.
 * Otherwise a PermissionFragment is added, asks the system, reports through the callback and
 * removes itself. When the answer is not enough, an AlertDialog shows the handler's rationale and
 * offers the app's settings screen, and the permissions are checked again when that screen
 * returns. `request` starts the handler, `answer` feeds the system reply back into the activity,
 * and `result` stays null until the callback runs.
 */
package com.pspdfkit.internal.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.pspdfkit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AndroidPermissionDialogHandlerTest {
    /**
     * AppCompatActivity and its AlertDialog need a Theme.AppCompat theme, and it must be set
     * before super.onCreate.
     */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * setup() drives the activity to the resumed state, so fragment transactions can commit.
     */
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    /**
     * Null means the callback has not run yet, which keeps "no answer" apart from false.
     */
    private var result: Boolean? = null

    private fun request(handler: AndroidPermissionHandler) {
        handler.requestPermissions(activity, activity.supportFragmentManager, PermissionProvider.implementation(activity)) { result = it }
        // Idling the main looper lets the fragment transaction and any posted callback run before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun permissionFragment() = activity.supportFragmentManager.fragments.filterIsInstance<PermissionFragment>().singleOrNull()

    /** Answers the system prompt the fragment opened with the given grant results. */
    @Suppress("DEPRECATION")
    private fun answer(vararg grantResults: Int) {
        // Robolectric records the last permission request. Its request code and permissions are
        // sent back with grant results given in the same order as the requested permissions.
        val prompt = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, grantResults)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun grantedPermissionsAreReportedAtOnceWithoutAFragment() {
        // The permission is granted before the request, so after idling the result is true and no
        // fragment was ever added.
        shadowOf(activity.application).grantPermissions(CAMERA)
        request(AndroidPermissionDialogHandler(arrayOf(CAMERA), R.string.pspdf__cancel))
        assertEquals(true, result)
        assertNull(permissionFragment())
    }

    @Test
    fun oneGrantedStoragePermissionIsEnoughAndTheFragmentLeaves() {
        // The external-storage handler asks for two permissions. A grant for the first and a
        // denial for the second still gives true.
        request(AndroidPermissionHandler.externalStoragePermissionHandler)
        assertNotNull(permissionFragment())
        assertNull(result)
        answer(PERMISSION_GRANTED, PERMISSION_DENIED)
        assertEquals(true, result)
        assertNull(permissionFragment())
    }

    @Test
    fun otherPermissionsMustAllBeGrantedElseTheSettingsAreOffered() {
        // For CAMERA and RECORD_AUDIO every permission must be granted. One denial gives no result
        // yet, and a dialog shows the rationale string passed to the handler.
        request(AndroidPermissionDialogHandler(arrayOf(CAMERA, RECORD_AUDIO), R.string.pspdf__permission_rationale_external_storage))
        answer(PERMISSION_GRANTED, PERMISSION_DENIED)
        assertNull(result)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.pspdf__permission_rationale_external_storage),
            dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        // Cancelling the dialog reports false and the fragment removes itself.
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, result)
        assertNull(permissionFragment())
    }

    @Test
    fun aGrantMadeInTheOfferedSettingsIsReported() {
        request(AndroidPermissionDialogHandler(arrayOf(CAMERA, RECORD_AUDIO), R.string.pspdf__permission_rationale_external_storage))
        answer(PERMISSION_GRANTED, PERMISSION_DENIED)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button starts the app-details settings screen for a result. The callback
        // waits until that screen returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertNull(result)
        // The answer comes from checking the permissions again, not from the result code:
        // RESULT_CANCELED still gives true once both permissions are granted.
        shadowOf(activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, result)
        assertNull(permissionFragment())
    }

    @Test
    fun theManifestCheckReadsTheRequestedPermissions() {
        val provider = PermissionProvider.implementation(activity)
        // hasPermissionInManifest reads the package's requestedPermissions. CAMERA is found only
        // after the test puts it in that array, and RECORD_AUDIO, never added, stays absent.
        assertFalse(provider.hasPermissionInManifest(CAMERA))
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).requestedPermissions = arrayOf(CAMERA)
        assertTrue(provider.hasPermissionInManifest(CAMERA))
        assertFalse(provider.hasPermissionInManifest(RECORD_AUDIO))
    }
}
