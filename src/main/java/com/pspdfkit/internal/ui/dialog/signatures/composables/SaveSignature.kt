/*
 * Shows the save-signature chip as a wrapped Android chip view that appears and disappears with
 * animation as isSaveChipVisible changes, and reports each tap as the chip's new selected state.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.pspdfkit.R as ResourceIds
import com.pspdfkit.internal.ui.dialog.signatures.SaveSignatureChip

@Composable
internal fun SaveSignature(
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (isChecked: Boolean) -> Unit,
    modifier: Modifier,
) {
    AnimatedVisibility(
        visible = isSaveChipVisible,
        modifier = modifier,
    ) {
        Box {
            AndroidView(factory = { context ->
                SaveSignatureChip(context).apply {
                    text = context.getString(ResourceIds.string.pspdf__electronic_signature_save_signature)
                    // The selection is copied from isSaveChipSelected only when the chip is
                    // created, which includes each time it is shown again after being hidden;
                    // changes in between do not reach the chip.
                    isSelected = isSaveChipSelected
                    // Toggle the chip and report the new state.
                    setOnClickListener {
                        // The chip flips first and then reports, so the callback gets the state
                        // after the tap: an unselected chip becomes selected and the callback
                        // receives true.
                        isSelected = !isSelected
                        onSignatureSaveStateChange.invoke(isSelected)
                    }
                }
            })
        }
    }
}
