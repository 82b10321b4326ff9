/*
 * Lays out the image signature page: an existing canvas view, wrapped for Compose, fills the top,
 * and a bottom strip holds the save chip and the accept button. One flag, true when the dialog has
 * space or the device is in landscape, moves both controls to the end edge and adds a divider. The
 * caller holds all state. This screen only shows the flags it is given and sends clicks and image
 * picks back through the passed listeners and callbacks.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat

import com.pspdfkit.R as ResourceIds
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.OnImagePickedListener
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView

@Composable
internal fun ImageElectronicSignatureScreen(
    imageElectronicSignatureCanvasView: ImageElectronicSignatureCanvasView,
    canvasListener: SignatureCanvasView.Listener,
    imagePickerListener: OnImagePickedListener,
    onAcceptSignatureClicked: () -> Unit,
    isAcceptFabVisible: Boolean,
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (isChecked: Boolean) -> Unit,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    modifier: Modifier = Modifier,
) {
    val context: Context = LocalContext.current
    // Either condition is enough. With hasSpaceForDialog false and landscape true, the flag is
    // true, so the divider shows and the chip and button sit at the end. With both false, they are
    // centered and no divider is drawn.
    val isOnWideScreenOrInLandscape = (hasSpaceForDialog || isDeviceInLandscape)
    Column(modifier = modifier) {
        // The factory runs only when the view first enters composition, so the background and both
        // listeners are set once; listeners passed on later recompositions never reach the view.
        // weight(1f) gives the canvas all the height left after the bottom strip is measured.
        AndroidView(
            factory = {
                imageElectronicSignatureCanvasView.apply {
                    setBackgroundColor(ContextCompat.getColor(context, ResourceIds.color.pspdf__color_white))
                    setListener(canvasListener)
                    setOnImagePickedListener(imagePickerListener)
                }
            },
            modifier = Modifier.fillMaxSize().weight(1f),
        )
        if (isOnWideScreenOrInLandscape) {
            Divider(color = Color(0xFFA9A9AB), thickness = dimensionResource(id = ResourceIds.dimen.pspdf__signatures_divider_height))
        }
        // Chip and button share this one Box, so the strip is as tall as the taller of them and
        // each is placed by its own alignment.
        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            SaveSignature(
                isSaveChipVisible = isSaveChipVisible,
                isSaveChipSelected = isSaveChipSelected,
                onSignatureSaveStateChange = onSignatureSaveStateChange,
                modifier = Modifier
                    .padding(dimensionResource(id = ResourceIds.dimen.pspdf__electronic_signature_save_signature_chip_padding))
                    .align(if (isOnWideScreenOrInLandscape) Alignment.CenterEnd else Alignment.Center),
            )
            // The accept button animates in and out as isAcceptFabVisible changes, and its colors
            // and elevation are read inside the animated content.
            androidx.compose.animation.AnimatedVisibility(
                visible = isAcceptFabVisible,
                modifier = Modifier
                    .padding(dimensionResource(id = ResourceIds.dimen.pspdf__signatures_fab_margin))
                    .align(if (isOnWideScreenOrInLandscape) Alignment.BottomEnd else Alignment.BottomCenter),
            ) {
                val fabColor = colorResource(id = ResourceIds.color.pspdf__color_teal)
                val fabElevation = dimensionResource(id = ResourceIds.dimen.pspdf__signatures_fab_elevation)
                val fabIconColor = colorResource(id = ResourceIds.color.pspdf__color_black)
                SignaturesFab(
                    icon = ResourceIds.drawable.pspdf__ic_done,
                    tint = fabIconColor,
                    backgroundColor = fabColor,
                    elevation = fabElevation,
                    onClick = onAcceptSignatureClicked,
                )
            }
        }
    }
}
