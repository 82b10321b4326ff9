/*
 * Starts the system gallery picker or the camera preview capture from a hidden fragment, and
 * passes the result to a listener as a Uri. The ImagePicker finds or adds that fragment by tag. It
 * copies its current listener into the fragment before each launch and on each
 * setOnImagePickedListener call, so the fragment always reports to the latest listener. Camera
 * bitmaps are written to a PNG file in the cache directory, which deleteTemporaryFile can later
 * remove.
 */
package com.pspdfkit.document.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.io.File

/**
 * Lets the user pick an image from the gallery or take a photo with the camera. A view-less
 * fragment under [fragmentTag] receives the result, so a picker started before the activity is
 * recreated still reports to a new [ImagePicker] with the same tag.
 */
class ImagePicker(private val fragmentManager: FragmentManager, private val fragmentTag: String) {

    interface OnImagePickedListener {
        fun onImagePicked(imageUri: Uri)

        fun onImagePickerCancelled()

        fun onImagePickerUnknownError()
    }

    private var onImagePickedListener: OnImagePickedListener? = null

    /**
     * Also updates a fragment that is already present, so results of a picker started before a
     * recreation reach the new listener.
     */
    fun setOnImagePickedListener(onImagePickedListener: OnImagePickedListener?) {
        this.onImagePickedListener = onImagePickedListener
        (fragmentManager.findFragmentByTag(fragmentTag) as? ImagePickerFragment)?.onImagePickedListener = onImagePickedListener
    }

    /** Lets the user pick an image from the gallery; false when it can't be shown. */
    fun startImageGallery(): Boolean = pickerFragment().pickFromGallery()

    /** Lets the user take a photo, which is kept in a temporary file; false when it can't be shown. */
    fun startCamera(): Boolean = pickerFragment().takePhoto()

    private fun pickerFragment(): ImagePickerFragment {
        // commitNow adds the fragment at once, so it is already attached when a launcher is called
        // right afterwards.
        val fragment = fragmentManager.findFragmentByTag(fragmentTag) as? ImagePickerFragment
            ?: ImagePickerFragment().also { fragmentManager.beginTransaction().add(it, fragmentTag).commitNow() }
        fragment.onImagePickedListener = onImagePickedListener
        return fragment
    }

    /** Receives the picked image or the photo taken. */
    internal class ImagePickerFragment : Fragment() {
        var onImagePickedListener: OnImagePickedListener? = null

        /**
         * GetContent gives null when the user backs out, and that is reported as a cancel.
         */
        private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri == null) onImagePickedListener?.onImagePickerCancelled() else onImagePickedListener?.onImagePicked(uri)
        }

        /**
         * TakePicturePreview gives a small bitmap, or null when no photo was taken.
         */
        private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
            if (bitmap == null) {
                onImagePickedListener?.onImagePickerCancelled()
                return@registerForActivityResult
            }
            try {
                // createTempFile adds a unique part between the prefix and the suffix, so one
                // photo never overwrites another.
                val file = File.createTempFile(TEMPORARY_FILE_PREFIX, ".png", requireContext().cacheDir)
                // PNG is lossless, so the quality value has no effect.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                onImagePickedListener?.onImagePicked(Uri.fromFile(file))
            } catch (e: java.io.IOException) {
                // Covers failures to create or write the file; the listener then learns only that
                // an error happened.
                onImagePickedListener?.onImagePickerUnknownError()
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Keeps this instance across configuration changes, so its listener and its registered
            // launchers survive.
            retainInstance = true
        }

        fun pickFromGallery() = launch { galleryLauncher.launch("image/*") }

        fun takePhoto() = launch { cameraLauncher.launch(null) }

        /**
         * Returns false instead of throwing when no app can handle the intent.
         */
        private fun launch(action: () -> Unit) = try {
            action()
            true
        } catch (e: android.content.ActivityNotFoundException) {
            false
        }
    }

    companion object {
        private const val TEMPORARY_FILE_PREFIX = "pspdfkit-picked-image"

        /**
         * Deletes the image if it is a temporary file of the app (in its cache directory, like a photo taken with
         * [startCamera]); images of other apps are left. Returns whether it was deleted.
         */
        @JvmStatic
        fun deleteTemporaryFile(context: Context, imageUri: Uri): Boolean {
            // A URI without a path can't be a cache file.
            val path = imageUri.path ?: return false
            val file = File(path)
            return imageUri.scheme == "file" && file.absolutePath.startsWith(context.cacheDir.absolutePath + File.separator) && file.delete()
        }
    }
}
