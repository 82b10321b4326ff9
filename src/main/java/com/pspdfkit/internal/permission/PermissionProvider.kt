/*
 * Abstracts checks of granted permissions, manifest-declared permissions and system features;
 * implementation builds a new PermissionProviderImpl from the context.
 */
package com.pspdfkit.internal.permission

import android.content.Context

interface PermissionProvider {
    fun hasPermission(permission: String): Boolean
    fun hasPermissionInManifest(requiredPermission: String): Boolean
    fun hasFeature(feature: String): Boolean

    companion object {
        fun implementation(context: Context): PermissionProvider {
            return PermissionProviderImpl(context)
        }
    }
}
