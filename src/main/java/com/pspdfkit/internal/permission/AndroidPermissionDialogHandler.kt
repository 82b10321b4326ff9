package com.pspdfkit.internal.permission

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

/**
 * An implementation that shows a dialog when the requested permissions are not granted yet
 * or not granted permanently.
 *
 * @param permissions array of permissions that will be handled by this handler.
 * @param rationaleStringRes resource ID of the string that will be shown in the dialog
 */
internal class AndroidPermissionDialogHandler(
    private val permissions: Array<String>,
    @StringRes
    private val rationaleStringRes: Int
) : AndroidPermissionHandler {
    /**
     * Returns true only when every handled permission is granted; an empty permissions array
     * counts as granted.
     */
    private fun hasPermissions(context: PermissionProvider): Boolean {
        for (permission in permissions) {
            if (!context.hasPermission(permission)) {
                return false
            }
        }
        return true
    }

    override fun handlesPermission(permission: String): Boolean {
        return permissions.contains(permission)
    }

    @SuppressLint("CommitTransaction")
    override fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit
    ) {
        // Skips the dialog and the fragment entirely when everything is already granted, reporting
        // success at once.
        if (hasPermissions(permissionProvider)) {
            callback.invoke(true)
            return
        }
        // Reuses a fragment already attached under FRAGMENT_TAG so repeated requests share one
        // fragment instead of stacking new ones.
        val permissionFragment = (
            fragmentManager.findFragmentByTag(
                FRAGMENT_TAG
            ) ?: PermissionFragment(
                permissions
            )
            ) as PermissionFragment
        // The callback and rationale are overwritten on every call, so only the most recent caller
        // is notified.
        permissionFragment.onPermissionGrantedCallback = callback
        permissionFragment.permissionsRationale = rationaleStringRes

        // The request is posted so that it is triggered a bit later on the main thread.
        Handler(Looper.getMainLooper()).post {
            // Guards against adding the same fragment twice when a reused instance is already
            // attached.
            if (!permissionFragment.isAdded) {
                fragmentManager.beginTransaction().add(permissionFragment, FRAGMENT_TAG).commitNow()
            }

            // A request restored from saved state is still in flight, so launching again would
            // show a second system prompt.
            if (!permissionFragment.hasPendingRequest) {
                permissionFragment.requestPermissions()
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG = "com.pspdfkit.internal.permission.AndroidPermissionDialogHandler.FRAGMENT_TAG"
    }
}
