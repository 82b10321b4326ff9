/*
 * Declares how runtime permissions are asked for: a handler reports whether it covers a permission
 * name and, when asked, requests its permissions and reports one granted-or-not result through the
 * callback. The companion supplies one shared handler for the two external storage permissions,
 * shown with a storage rationale text.
 */
package com.pspdfkit.internal.permission

import android.Manifest
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.pspdfkit.R

/** Asks the user for runtime permissions. */
internal interface AndroidPermissionHandler {
    fun handlesPermission(permission: String): Boolean

    /** Asks for the handled permissions (when not granted yet) and tells [callback] whether they are granted. */
    fun requestPermissions(context: Context, fragmentManager: FragmentManager, permissionProvider: PermissionProvider, callback: (Boolean) -> Unit)

    companion object {
        /** Asks for reading and writing external storage; one of them granted is enough. */
        val externalStoragePermissionHandler: AndroidPermissionHandler = AndroidPermissionDialogHandler(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            R.string.pspdf__permission_rationale_external_storage,
        )
    }
}
