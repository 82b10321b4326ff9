/*
 * Reads two settings from the app's manifest meta-data and caches them in nullable fields, where
 * null means not yet read. The legacy signatures flag must be loaded with
 * initializeForceLegacySignaturesFlag before its getter is used, while the YouTube key is read
 * lazily on first request.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.getMetaData

/**
 * Reads configuration values from the app's manifest meta-data.
 */
internal class MetaData {

    var forceLegacySignaturesFlag: Boolean
        set(value) {
            forceLegacySignaturesFlagValue = value
        }
        get() = forceLegacySignaturesFlagValue ?: run {
            PdfLog.w(TAG, "Signature feature availability has not been initialized correctly.")
            false
        }

    private var forceLegacySignaturesFlagValue: Boolean? = null

    private val forceLegacySignaturesFlagName: String = "pspdfkit_force_use_legacy_signing_feature"

    private var youTubeApiKeyValue: String? = null

    private val youTubeApiKeyName: String = "youtube_api_key"

    fun getYouTubeApiKey(context: Context): String? {
        // Only a non-null key is cached; when the key is missing, the lookup repeats on each call.
        if (youTubeApiKeyValue == null) {
            try {
                val packageManager: PackageManager = context.packageManager
                val packageName: String = context.packageName
                val androidMetadataBundle: Bundle? = packageManager.getMetaData(packageName)
                youTubeApiKeyValue = androidMetadataBundle?.getString(youTubeApiKeyName)
            } catch (e: PackageManager.NameNotFoundException) {
                // We have no api key.
                PdfLog.e(TAG, "YouTube API key not found in AndroidManifest.")
            }
        }
        return youTubeApiKeyValue
    }

    fun initializeForceLegacySignaturesFlag(context: Context) {
        if (forceLegacySignaturesFlagValue == null) {
            // Set to false before the lookup, so a missing bundle or package still leaves the flag
            // initialized and it is not read again.
            forceLegacySignaturesFlagValue = false
            try {
                val packageManager: PackageManager = context.packageManager
                val packageName: String = context.packageName
                val androidMetadataBundle: Bundle? = packageManager.getMetaData(packageName)
                androidMetadataBundle?.let {
                        // Bundle.getBoolean yields false when the key is absent.
                        forceLegacySignaturesFlagValue = it.getBoolean(forceLegacySignaturesFlagName)
                    }
            } catch (e: PackageManager.NameNotFoundException) {
                // ignore
            }
        }
    }

    companion object {

        private const val TAG: String = ""
    }
}
