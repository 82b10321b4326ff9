/*
 * Launches a chooser of image-picking apps and reports the outcome to one listener that the host
 * sets. The result launcher is registered while the fragment is constructed, because the Activity
 * Result API needs registration before the fragment starts. showImagePicker launches it, and the
 * callback sorts the result into picked, cancelled or unknown error.
 */
package com.pspdfkit.internal.document.image

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/** A fragment without a view that lets the user pick an image with an app chosen from an intent chooser. */
class IntentChooserImagePickerFragment : Fragment() {

    interface OnImagePickedListener {
        fun onImagePicked(imageUri: Uri)

        fun onImagePickerCancelled()

        fun onImagePickerUnknownError()

        /** For pickers that take photos; the gallery chooser here never asks for the camera. */
        fun onCameraPermissionDeclined(doNotAskAgain: Boolean)
    }

    private var onImagePickedListener: OnImagePickedListener? = null
    private var intentChooserTitle: String? = null

    /**
     * Without a listener the result is dropped. Any result code other than OK counts as cancelled,
     * and OK without a URI counts as an unknown error.
     */
    private val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val listener = onImagePickedListener ?: return@registerForActivityResult
        val imageUri = result.data?.data
        when {
            result.resultCode != Activity.RESULT_OK -> listener.onImagePickerCancelled()
            imageUri != null -> listener.onImagePicked(imageUri)
            else -> listener.onImagePickerUnknownError()
        }
    }

    fun setOnImagePickedListener(onImagePickedListener: OnImagePickedListener?) {
        this.onImagePickedListener = onImagePickedListener
    }

    fun setIntentChooserTitle(title: String?) {
        intentChooserTitle = title
    }

    /** Shows the chooser of apps that pick an image; false when the fragment isn't added or nothing can be shown. */
    fun showImagePicker(): Boolean {
        if (!isAdded) return false
        // GET_CONTENT with CATEGORY_OPENABLE offers only content that can be opened as a stream; a
        // null title lets the chooser use its default.
        val pickImage = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        return try {
            imagePickerLauncher.launch(Intent.createChooser(pickImage, intentChooserTitle))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
