/*
 * Declares how camera intents are built for other apps and the three outcomes of building one: no
 * camera, no file for the picture, or a URI together with the permission flags to grant on it.
 */
package com.pspdfkit.internal.utilities

import android.net.Uri

/** Creates the intents that the SDK sends to other apps. */
internal interface IntentCreator {
    fun canCreateCameraIntents(): Boolean

    /** Asks [imageFileCreator] for the file that the camera should write the picture to. */
    fun createCameraIntent(imageFileCreator: () -> Uri?): CameraIntentResult
}

/** The outcome of [IntentCreator.createCameraIntent]. */
internal sealed class CameraIntentResult {
    object NoCamera : CameraIntentResult()
    object FileCreationFailed : CameraIntentResult()

    /** The camera may write the picture to [imageUri]; [flags] are the URI permission flags to grant it. */
    data class Success(val flags: Int, val imageUri: Uri) : CameraIntentResult()
}
