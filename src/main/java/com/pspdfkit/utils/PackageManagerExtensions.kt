package com.pspdfkit.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

/** Package manager calls that work on every API level. */
object PackageManagerExtensions {

    @JvmStatic
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSupportPackageInfo(packageManager: PackageManager, packageName: String, flags: Int): PackageInfo =
        if (Build.VERSION.SDK_INT >= 33) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            packageManager.getPackageInfo(packageName, flags)
        }
}

/** Returns the meta-data of the application's manifest entry, or null when it has none. */
@Suppress("DEPRECATION")
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getMetaData(packageName: String): Bundle? =
    if (Build.VERSION.SDK_INT >= 33) {
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())).metaData
    } else {
        getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }
