/*
 * Shows the given signatures in a scrolling list with a divider under each row, or a centered
 * message when the list is empty, and keeps the checked signatures as local state. A tap picks a
 * signature while nothing is checked and toggles it once selection mode is on. A long press on an
 * empty selection checks that item to start selection mode. Every tap and every long press that
 * starts selection reports the current checked list through onSignatureEvent. The caller clears
 * the selection by passing shouldClearCheckedItems as true, which is answered with
 * OnCheckedItemsCleared.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.rememberMutableStateListOf
import com.pspdfkit.signatures.Signature

/**
 * The modifier is applied only to the outer Box, and it sizes both the list and the empty
 * placeholder.
 */
@Composable
internal fun SignatureList(
    signatures: List<Signature>,
    onSignatureEvent: (SignatureEvent) -> Unit,
    shouldClearCheckedItems: Boolean,
    modifier: Modifier,
) {
    // Checked items are matched with contains and remove, so they are matched by Signature
    // equality.
    val checkedItems = rememberMutableStateListOf<Signature>()

    // The effect is keyed on the flag, so it only reruns when the flag changes. If the flag stays
    // true, later selections are not cleared until it turns false and then true again.
    LaunchedEffect(shouldClearCheckedItems) {
        if (shouldClearCheckedItems) {
            checkedItems.clear()
            onSignatureEvent(SignatureEvent.OnCheckedItemsCleared)
        }
    }

    Box(modifier = modifier) {
        // The LazyColumn is only composed when there are items; the placeholder below handles the
        // empty case.
        if (signatures.isNotEmpty()) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The index is used only to build each row's test tag.
                itemsIndexed(signatures) { index, signature ->
                    SignatureListItem(
                        signature = signature,
                        onSignatureClick = {
                            // Check whether we are in selection mode and if this item is checked.
                            if (checkedItems.contains(signature)) {
                                // Uncheck item.
                                checkedItems.remove(signature)
                            } else if (checkedItems.isNotEmpty()) {
                                // Check this item.
                                checkedItems.add(signature)
                            } else {
                                // Callback the selected signature.
                                onSignatureEvent(SignatureEvent.OnSignaturePicked(signature))
                            }
                            onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems))
                        },
                        onSignatureLongClick = {
                            // Enter selection mode when the selection is empty.
                            if (checkedItems.isEmpty()) {
                                // With nothing checked, a long press on A checks A. A tap on B
                                // then checks B, and a tap on A unchecks A. Unchecking the last
                                // item leaves selection mode, so the next tap picks a signature
                                // again.
                                checkedItems.add(signature)
                                onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems))
                            }
                        },
                        isChecked = checkedItems.contains(signature),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dimensionResource(R.dimen.pspdf__signature_list_item_height))
                            .testTag("PSPDF_SIGNATURE_ITEM_$index"),
                    )

                    // A divider follows every row, including the last one.
                    Divider()
                }
            }
        }

        // Empty view placeholder.
        androidx.compose.animation.AnimatedVisibility(
            visible = signatures.isEmpty(),
            modifier = Modifier.align(Alignment.Center),
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.pspdf__signature_spacing_small)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Text.
                Text(
                    text = stringResource(id = R.string.pspdf__empty_signature_list_message),
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.body1,
                )
            }
        }
    }
}
