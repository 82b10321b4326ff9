/*
 * Shows a Material floating action button with one drawable icon, passing the caller's modifier,
 * colors and click handler straight through.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.DrawableRes
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

/**
 * The icon argument must be a drawable resource id, because painterResource loads it during
 * composition.
 */
@Composable
fun SignaturesFab(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    tint: Color,
    backgroundColor: Color,
    elevation: Dp,
    onClick: () -> Unit,
) {
    // Only the resting elevation comes from the elevation argument; pressed, hovered and focused
    // elevations keep the FloatingActionButtonDefaults values.
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier,
        backgroundColor = backgroundColor,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = elevation,
        ),
    ) {
        // The content description is always an empty string, and the tint overrides the drawable's
        // own colors.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = "",
            tint = tint,
        )
    }
}
