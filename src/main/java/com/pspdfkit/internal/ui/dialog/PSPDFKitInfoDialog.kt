/*
 * Shows an alert dialog with the raw license JSON on the current activity, if there is one, and
 * returns whether it could be queued.
 */
@file:JvmName("PSPDFKitInfoDialog")

package com.pspdfkit.internal.ui.dialog

import android.app.AlertDialog
import com.pspdfkit.R
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.utilities.ActivityContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun showPSPDFInfoDialog(): Boolean {
    ActivityContextProvider.getActivityContext()?.let { activityContext ->
        CoroutineScope(Dispatchers.Main).launch {
            AlertDialog.Builder(activityContext)
                .setTitle("PSPDFKit for Android 2024.2.1")
                .setMessage(NativeLicense.rawJsonString())
                .setPositiveButton(activityContext.getText(R.string.pspdf__ok), null)
                .create()
                .show()
        }
        // True only means the dialog was launched on the main dispatcher; it may not be visible
        // yet.
        return true
    }
    return false
}
