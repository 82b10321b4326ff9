/*
 * Runs a runtime permission request with no UI of its own and reports one Boolean through
 * onPermissionGrantedCallback. onCreate registers two launchers: one for the system permission
 * request and one for the app settings screen. After a denial with no rationale to show, a dialog
 * offers the settings screen, and on return the permissions are checked again through
 * PermissionProvider. requiresAllPermissionsGranted decides whether one grant or every grant
 * counts as success. Callers set the callback and rationale, then call requestPermissions only
 * after onCreate, because both launchers are lateinit.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pspdfkit.R

class PermissionFragment(
    val permissions: Array<String>
) : Fragment() {
    /**
     * Set when finish runs while the fragment is not resumed, so onResume commits the removal
     * later.
     */
    private var shouldFinish = false
    private lateinit var permissionsRequestLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var settingsMenuLauncher: ActivityResultLauncher<Intent>
    /**
     * Invoked from finish before the fragment is removed; a null value means the result is
     * dropped.
     */
    var onPermissionGrantedCallback: ((Boolean) -> Unit)? = null

    /**
     * Passed to getString in the settings dialog, so it must name a valid string before a denial
     * reaches that dialog.
     */
    @StringRes
    var permissionsRationale: Int = 0

    var hasPendingRequest: Boolean = false
        private set

    /**
     * Reports first and removes afterwards; the removal happens only when the fragment is resumed
     * and added, otherwise onResume does it.
     */
    private fun finish(result: Boolean) {
        onPermissionGrantedCallback?.invoke(result)
        if (isResumed) {
            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        } else {
            shouldFinish = true
        }
    }

    /**
     * True as soon as one permission is outside the external storage handler's set; if all of them
     * are storage permissions, a single grant is enough.
     */
    private val requiresAllPermissionsGranted: Boolean
        get() = permissions.any {
            !AndroidPermissionHandler.externalStoragePermissionHandler.handlesPermission(
                it
            )
        }

    /**
     * Cancel, back press or a touch outside all reach the cancel listener and report false; the
     * settings button reports later through settingsMenuLauncher.
     */
    private fun showPermissionSettingsDialog(context: Context?) {
        if (context == null) {
            return
        }
        AlertDialog.Builder(context)
            .setMessage(context.getString(permissionsRationale))
            .setNegativeButton(context.getString(R.string.pspdf__cancel)) { di: DialogInterface, _: Int ->
                di.cancel()
            }
            .setPositiveButton(context.getString(R.string.pspdf__open_settings)) { di: DialogInterface, _: Int ->
                di.dismiss()
                // Opens this app's details page in system settings; its result carries no grants,
                // so the callback re-reads them.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", context.packageName, null)
                settingsMenuLauncher.launch(intent)
            }
            .setOnCancelListener { _ -> finish(false) }
            .setCancelable(true)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved state the flag starts as false.
        hasPendingRequest = savedInstanceState?.getBoolean(STATE_PENDING_REQUEST, false) ?: false
        // Example with permissions A and B: if only storage permissions are involved, {A=false,
        // B=true} counts as granted; otherwise both entries must be present and true.
        permissionsRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantResults ->
            val allPermissionsGranted = if (!requiresAllPermissionsGranted) grantResults.isNotEmpty() && grantResults.values.any { it == true } else grantResults.size == permissions.size && (grantResults.isEmpty() || grantResults.values.all { it == true })

                if (allPermissionsGranted) {
                    finish(true)
                    return@registerForActivityResult
                }

            // When the system would show no rationale for the first permission, the settings
            // dialog is offered instead of reporting at once.
            if (!shouldShowRequestPermissionRationale(permissions.first())) {
                showPermissionSettingsDialog(context)
            } else {
                // Reports failure straight away; when the settings dialog is shown, it reports instead.
                finish(false)
            }
        }
        // A missing context gives a null provider, which counts as not granted.
        settingsMenuLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val provider = context?.let { PermissionProvider.implementation(it) }
            val granted = provider != null && if (requiresAllPermissionsGranted) {
                permissions.all(provider::hasPermission)
            } else {
                permissions.any(provider::hasPermission)
            }
            finish(granted)
        }
    }

    override fun onResume() {
        super.onResume()

        // Complete a finish that was deferred while the fragment was not resumed.
        if (shouldFinish) {
            shouldFinish = false
            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        }
    }

    /**
     * Stored so that onCreate restores it at line-level after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_PENDING_REQUEST, hasPendingRequest)
    }

    /**
     * Depends on onCreate having assigned the launcher, otherwise the lateinit access throws.
     */
    fun requestPermissions() {
        permissionsRequestLauncher.launch(permissions)
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 9041
        private const val REQUEST_PERMISSION_SETTING = 9042
        private const val STATE_PENDING_REQUEST = "hasPendingRequest"
    }
}
