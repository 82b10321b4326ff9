/*
 * Compose back button that hands the tap to the hosting activity's back-press dispatcher, so
 * registered back callbacks run as for the system button.
 */
package com.pspdfkit.jetpack.compose.components

import androidx.activity.ComponentActivity
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R

/** The toolbar's back button: it goes back as the system's back button does. */
@Composable
internal fun NavigationBackIcon() {
    // The as? cast yields null outside a ComponentActivity, and a tap then does nothing.
    val activity = LocalContext.current as? ComponentActivity
    IconButton(onClick = { activity?.onBackPressedDispatcher?.onBackPressed() }) {
        Icon(painter = painterResource(id = R.drawable.pspdf__ic_arrow_back), contentDescription = "Back")
    }
}
