/*
 * Shows a strip of tabs, one per signature creation mode, with an optional back arrow in front,
 * and tells the caller which mode is active. The selected index lives in saveable state, so it
 * survives recreation. The caller's callback fires on each tab click and once when the composable
 * first enters composition. With fewer than two modes nothing is drawn, but that initial report
 * still happens.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode

/**
 * The modifier parameter is applied to the TabRow, not to the surrounding Row. The iconModifier
 * parameter styles only the back arrow.
 */
@Composable
internal fun ElectronicSignaturesTabs(
    signatureCreationModes: List<SignatureCreationMode>,
    backgroundColor: Color,
    contentColor: Color,
    rippleColor: Color,
    onTabSelected: (SignatureCreationMode) -> Unit,
    modifier: Modifier = Modifier,
    shouldShowLandscapeBackButton: Boolean = false,
    iconTint: Color,
    iconModifier: Modifier,
    onBackClick: () -> Unit,
) {
    // Starts at 0, the first mode. If it was saved before, say as 1, the restored value is used
    // instead.
    var selectedTabIndex by rememberSaveable { mutableIntStateOf(0) }

    // A single mode draws nothing here, yet the LaunchedEffect below still reports that mode as
    // selected.
    if (signatureCreationModes.count() > 1) { // If there is only one tab, no reason to show TabRow
        Row(
            modifier = Modifier
                .background(backgroundColor),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // In landscape a back button is shown in front of the tabs
            if (shouldShowLandscapeBackButton) {
                // The background is applied before the clip, so it stays rectangular. The click
                // ripple that follows the clip is limited to the circle.
                Icon(
                    painter = painterResource(id = R.drawable.pspdf__ic_arrow_back),
                    contentDescription = "",
                    tint = iconTint,
                    modifier = iconModifier
                        .background(backgroundColor)
                        .clip(CircleShape)
                        .clickable {
                            onBackClick()
                        },
                )
            }
            // Add the tab row
            TabRow(
                selectedTabIndex = selectedTabIndex,
                modifier = modifier,
                backgroundColor = backgroundColor,
                contentColor = contentColor,
                tabs = {
                    signatureCreationModes.forEachIndexed { index, tab ->
                        val isSelected = selectedTabIndex == index
                        // The index is updated first so the TabRow moves its indicator, and then
                        // the caller is told which mode was picked.
                        val onClick = {
                            selectedTabIndex = index
                            onTabSelected(tab)
                        }
                        // The remember call sits inside the loop, so each tab position keeps its
                        // own source across recompositions.
                        val interactionSource = remember { MutableInteractionSource() }

                        // The test tag joins a fixed prefix with the mode name, so a mode named X
                        // gets the tag PSPDFKIT_ELECTRONIC_TAB_X.
                        Tab(
                            selected = isSelected,
                            onClick = onClick,
                            modifier = Modifier
                                .clip(CircleShape)
                                .indication(
                                    interactionSource = interactionSource,
                                    indication = ripple(bounded = true, color = rippleColor),
                                )
                                .testTag("PSPDFKIT_ELECTRONIC_TAB_${tab.name}"),
                        ) {
                            // The label is the enum constant's name as it stands.
                            Text(
                                text = tab.name,
                            )
                        }
                    }
                },
            )
        }
    }

    // Keyed on Unit, this runs once per entry into composition. It reports the mode at the current
    // or restored index, not a mode reached by a later change of the list.
    LaunchedEffect(Unit) {
        onTabSelected(signatureCreationModes[selectedTabIndex])
    }
}
