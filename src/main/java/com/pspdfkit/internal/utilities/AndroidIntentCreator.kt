/*
 * Reports whether the device has any camera and turns a caller-supplied image file factory into a
 * camera-intent result; the factory runs only after the camera check passes, and a null file
 * becomes a failure result.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Implementation of [IntentCreator] for the Android system.
 */
internal class AndroidIntentCreator(private val context: Context) : IntentCreator {

    override fun canCreateCameraIntents(): Boolean {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    override fun createCameraIntent(imageFileCreator: () -> Uri?): CameraIntentResult {
        if (!canCreateCameraIntents()) {
            return CameraIntentResult.NoCamera
        }
        val imageFile = imageFileCreator()
        return if (imageFile == null) {
            CameraIntentResult.FileCreationFailed
        } else {
            CameraIntentResult.Success(67, imageFile)
        }
    }
}
