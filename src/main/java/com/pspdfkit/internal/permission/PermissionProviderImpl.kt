/*
 * Answers PermissionProvider queries through ContextCompat and the package manager, using the
 * application context taken in init rather than the context passed in.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.PackageManagerExtensions

internal class PermissionProviderImpl(context: Context) : PermissionProvider {
    private val context: Context
    override fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Scans the permissions this package requests in its manifest; an unknown package or no
     * requested permissions yields false.
     */
    override fun hasPermissionInManifest(requiredPermission: String): Boolean {
        try {
            val packageInfo = PackageManagerExtensions.getSupportPackageInfo(
                context.packageManager,
                context.packageName,
                PackageManager.GET_PERMISSIONS
            )
            if (packageInfo.requestedPermissions == null) {
                return false
            }
            for (permission in packageInfo.requestedPermissions!!) {
                if (permission == requiredPermission) {
                    return true
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return false
    }

    override fun hasFeature(feature: String): Boolean {
        return context.packageManager.hasSystemFeature(feature)
    }

    init {
        // Keeping only the application context avoids holding an activity through this object.
        this.context = context.applicationContext
    }
}
