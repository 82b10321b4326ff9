/*
 * Shows the electronic signature drawing screen: a canvas view supplied by the caller, a row or
 * column of ink color buttons, a save chip, and an accept button. The chosen ink color is kept in
 * saveable state, which starts from the first color option. Picking a color writes both that state
 * and the canvas. With room for a dialog or in landscape, the canvas sits above a divider and a
 * controls bar. Otherwise the canvas fills the screen and the controls float over its bottom edge.
 * The accept button is drawn over both layouts.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.material.Divider
import androidx.compose.animation.AnimatedVisibility
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureControllerView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

@Composable
internal fun DrawElectronicSignatureScreen(
    drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView,
    isSaveChipSelected: Boolean,
    isSaveChipVisible: Boolean,
    isAcceptSignatureFabVisible: Boolean,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    canvasListener: SignatureCanvasView.Listener,
    signatureOptions: ElectronicSignatureOptions,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    onAcceptSignatureClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Either flag picks the stacked layout. For example, a portrait phone without dialog space
    // gives false here, which selects the overlay layout.
    val isLandscapeOrTablet = hasSpaceForDialog || isDeviceInLandscape
    val context = LocalContext.current

    // The saved color survives recreation, so option1(context) is read only on first composition.
    // Both branches read this value when their views are built, so rebuilt views get the last
    // picked color.
    var colorInk by rememberSaveable { mutableIntStateOf(signatureOptions.signatureColorOptions.option1(context)) }

    Box(
        modifier = modifier
            .background(colorResource(id = R.color.pspdf__electronic_signature_bg_color))
    ) {
        if (isLandscapeOrTablet) {
            Column(
                modifier = Modifier
            ) {
                // The drawing area takes the remaining height, with a divider and a horizontal controls bar below it.
                AndroidView(
                    modifier = Modifier.fillMaxSize().weight(1f),
                    factory = { context ->
                        drawElectronicSignatureCanvasView.apply {
                            // The canvas is the caller's own instance. This factory does not
                            // create it, so the drawing it holds stays with the caller. The
                            // factory only attaches the listener, ink and background.
                            setListener(canvasListener)
                            // A factory runs once per view creation, so this sets the starting ink
                            // only. Later color changes reach the canvas through the controller
                            // listener.
                            setInkColor(colorInk)
                            setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                        }
                    }
                )
                // The divider thickness comes from a dimension resource, so it scales with screen
                // density.
                val dividerHeight = dimensionResource(id = R.dimen.pspdf__signatures_divider_height)
                Divider(
                    color = Color(0xFFA9A9AB),
                    thickness = dividerHeight
                )
                // The color controls and the save chip share this full-width Box. Controls sit at
                // the bottom start and the chip at the bottom center, on the same bottom edge.
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AndroidView(
                        modifier = Modifier
                            .align(Alignment.BottomStart),
                        factory = { context ->
                            ElectronicSignatureControllerView(context).apply {
                                // These AndroidViews have no update block, so a change to colorInk
                                // alone would not reach the canvas. The listener therefore sets
                                // the canvas ink directly and also stores the color for any later
                                // rebuild.
                                setListener { color ->
                                    colorInk = color
                                    drawElectronicSignatureCanvasView.setInkColor(color)
                                }
                                initColorButtons(signatureOptions.signatureColorOptions)
                                setOrientation(ElectronicSignatureControllerView.Orientation.HORIZONTAL)
                                // The saved color is marked as selected after the buttons are
                                // built from the same options, so a rebuilt controller shows the
                                // current pick.
                                setCurrentlySelectedColor(colorInk)
                            }
                        }
                    )
                    SaveSignature(
                        isSaveChipSelected = isSaveChipSelected,
                        isSaveChipVisible = isSaveChipVisible,
                        onSignatureSaveStateChange = onSignatureSaveStateChange,
                        modifier = Modifier
                            .padding(bottom = dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin))
                            .align(Alignment.BottomCenter)
                    )
                }
            }
        } else {
            // In this branch the canvas fills the whole Box and the controls are drawn over its
            // bottom area. The factory ignores its own parameter and uses the context read at the
            // top.
            AndroidView(
                modifier = Modifier
                    .fillMaxSize(),
                factory = {
                    drawElectronicSignatureCanvasView.apply {
                        setListener(canvasListener)
                        setInkColor(colorInk)
                        setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                    }
                }
            )
            // The Row floats at the bottom start over the canvas. Bottom vertical alignment keeps
            // the chip and the controller on one baseline.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Bottom
            ) {
                AndroidView(
                    factory = { context ->
                        ElectronicSignatureControllerView(context).apply {
                            setListener { color ->
                                colorInk = color
                                drawElectronicSignatureCanvasView.setInkColor(color)
                            }
                            initColorButtons(signatureOptions.signatureColorOptions)
                            // This layout stacks the color buttons vertically, while the stacked
                            // layout above lays them out horizontally.
                            setOrientation(ElectronicSignatureControllerView.Orientation.VERTICAL)
                            setCurrentlySelectedColor(colorInk)
                        }
                    }
                )
                // The start padding keeps the chip clear of the controller that sits before it in
                // the Row.
                SaveSignature(
                    isSaveChipSelected = isSaveChipSelected,
                    isSaveChipVisible = isSaveChipVisible,
                    onSignatureSaveStateChange = onSignatureSaveStateChange,
                    modifier = Modifier
                        .padding(
                            bottom = dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin),
                            start = dimensionResource(id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding)
                        )
                )
            }
        }

        // This sits outside the layout branch, so the accept button appears at the bottom end in
        // both layouts. It animates in and out whenever isAcceptSignatureFabVisible changes.
        AnimatedVisibility(
            modifier = Modifier
                .align(Alignment.BottomEnd),
            visible = isAcceptSignatureFabVisible,
            content = {
                SignaturesFab(
                    modifier = Modifier
                        .padding(
                            bottom = dimensionResource(id = R.dimen.pspdf__signatures_fab_margin),
                            end = dimensionResource(id = R.dimen.pspdf__signatures_fab_margin)
                        ),
                    icon = R.drawable.pspdf__ic_done,
                    backgroundColor = colorResource(id = R.color.pspdf__color_black),
                    tint = colorResource(id = R.color.pspdf__color_teal),
                    elevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
                    onClick = onAcceptSignatureClick
                )
            }
        )
    }
}
