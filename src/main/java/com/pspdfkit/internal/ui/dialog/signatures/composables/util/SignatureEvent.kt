/*
 * A closed set of signature events: one signature picked, the checked items cleared, or the
 * checked items replaced by a given list.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import com.pspdfkit.signatures.Signature

sealed interface SignatureEvent {

    data class OnSignaturePicked(val signature: Signature) : SignatureEvent

    data object OnCheckedItemsCleared : SignatureEvent

    data class OnCheckedItemsChanged(val signatures: List<Signature>) : SignatureEvent
}
