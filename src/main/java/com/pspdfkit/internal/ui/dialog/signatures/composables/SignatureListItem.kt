/*
 * Draws one signature row: a clickable Row split evenly between a SignatureView showing the
 * signature and a SignerChip for its signer. The row is tinted with a theme color while it is
 * checked. Taps and long presses are passed on unchanged, because the caller owns the checked
 * state and supplies isChecked. Each update looks up the signer by the signature's signer
 * identifier in SignatureManager's signer map, and the chip is hidden when there is no identifier
 * or no matching signer.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import android.view.View
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SignatureView
import com.pspdfkit.internal.ui.dialog.signatures.SignerChip
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.SignatureManager

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SignatureListItem(
    signature: Signature,
    onSignatureClick: () -> Unit,
    onSignatureLongClick: () -> Unit,
    isChecked: Boolean,
    modifier: Modifier,
) {
    // The color is resolved from the current context's theme on every recomposition of the row.
    val checkedBackgroundColor = Color(LocalContext.current.getCheckedBackgroundColor())

    // The incoming modifier carries the row's width, height and test tag from the list, and click
    // handling and the background are appended after them.
    Row(
        modifier = modifier
            .combinedClickable(
                onClick = onSignatureClick,
                onLongClick = onSignatureLongClick,
            )
            .background(if (!isChecked) Color.Transparent else checkedBackgroundColor),
    ) {
        // Signature view.
        AndroidView(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            factory = { context ->
                SignatureView(context).apply {
                    // The factory runs once per composition of this item; the signature is applied
                    // in update so the view follows the signature given to this item.
                    id = R.id.pspdf__signature_view
                }
            },
            update = { view -> view.setSignature(signature) },
        )

        // Signer chip, hidden when the signature has no known signer.
        AndroidView(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            factory = { context ->
                SignerChip(context).apply {
                    id = R.id.pspdf__signer_chip
                }
            },
            update = { chip ->
                chip.apply {
                    // If signerIdentifier is null, the first let is skipped and the chip becomes
                    // GONE. If the identifier has no entry in the signers map, the second let gets
                    // null and the chip is also GONE. Only a found signer reaches setSigner and
                    // VISIBLE.
                    signature
                        .signerIdentifier
                        ?.let { SignatureManager.getSigners()[it] }
                        ?.let { signer ->
                            setSigner(signer)
                            // Visibility is set in both branches because the view is reused for
                            // other signatures, so a previous state must be reset.
                            visibility = View.VISIBLE
                        } ?: run {
                        // This branch runs when either lookup step yields null.
                        visibility = View.GONE
                    }
                }
            },
        )
    }
}

/**
 * Reads the pspdf__signatureListSelectedItemBackground theme attribute through ThemeUtils, passing
 * pspdf__color_translucent as the color resource that goes with it.
 */
private fun Context.getCheckedBackgroundColor() = ThemeUtils.getThemeColor(this, R.attr.pspdf__signatureListSelectedItemBackground, R.color.pspdf__color_translucent)
