package com.pspdfkit.internal.document.image

import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.utilities.FragmentUtils
import com.pspdfkit.internal.utilities.Preconditions

/**
 * Holds a reference to an [IntentChooserImagePickerFragment], allowing to start an image picker, do the necessary callbacks, etc.
 */
class IntentChooserPickerHolder(private val fragmentManager: FragmentManager) {

    private var onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener? = null

    private var activeImagePickerFragment: IntentChooserImagePickerFragment?

    /**
     * Creates a new holder for the fragment manager. Existing fragment, if there is any to connect,
     * is found and connected automatically.
     *
     * @param fragmentManager A fragment manager to work with. Existing [IntentChooserImagePickerFragment] is searched for and connected.
     */
    init {
        Preconditions.requireArgumentNotNull(fragmentManager, "fragmentManager")
        // Reconnects to a picker fragment left by an earlier holder, e.g. after recreation.
        activeImagePickerFragment =
            fragmentManager.findFragmentByTag("com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG") as IntentChooserImagePickerFragment?
    }

    /**
     * Sets new listener that's called when the image is picked.
     *
     * @param onImagePickedListener New active listener.
     */
    fun setOnImagePickedListener(onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener?) {
        this.onImagePickedListener = onImagePickedListener
        // With no fragment yet, the listener is only stored and applied in startIntentChooser.
        if (activeImagePickerFragment != null) {
            activeImagePickerFragment!!.setOnImagePickedListener(onImagePickedListener)
        }
    }

    /**
     * Shows the image picker, adding the picker fragment to the fragment manager if needed.
     *
     * @param title A title for the intent chooser.
     * @return True if an image picking process has been started.
     */
    fun startIntentChooser(title: String? = null): Boolean {
        // Re-queries the manager before creating a fragment, since one may have been added under
        // the tag after this holder was built.
        if (activeImagePickerFragment == null) {
            activeImagePickerFragment =
                fragmentManager.findFragmentByTag("com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG") as IntentChooserImagePickerFragment?
            if (activeImagePickerFragment == null) {
                activeImagePickerFragment = IntentChooserImagePickerFragment()
            }
        }
        activeImagePickerFragment!!.setIntentChooserTitle(title)
        // Only pushes a non-null listener, so a fragment found by tag keeps whatever listener it
        // already had when none is set here.
        if (onImagePickedListener != null) {
            activeImagePickerFragment!!.setOnImagePickedListener(onImagePickedListener)
        }
        // The same tag string is used for lookup and add, so a later holder on this manager finds
        // this fragment instead of creating a second one.
        if (FragmentUtils.addFragment(
                fragmentManager,
                activeImagePickerFragment,
                "com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG",
                false
            )
        ) {
            // Flushes the add transaction right away so the fragment is attached before
            // showImagePicker is called on it; without this the add would still be pending.
            fragmentManager.executePendingTransactions()
        }
        return activeImagePickerFragment!!.showImagePicker()
    }
}
