/*
 * Draws one selectable font row with a radio button and a single-line preview of the text in the
 * given style. The preview's font size is kept in remembered state that starts at the minimum.
 * Each text layout compares the rendered width with the screen width and then lowers or raises
 * that size. Because each size change recomposes and lays the text out again, the size settles
 * over several passes, not in one.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.pspdfkit.R

@Composable
internal fun FontItem(
    text: String,
    isFontSelected: Boolean,
    onFontSelected: () -> Unit,
    fontStyle: TextStyle,
    maxFontSize: TextUnit,
    minFontSize: TextUnit,
) {
    val context = LocalContext.current // Needed for screen width

    // Starts at the minimum, so a short preview grows toward the maximum one step per layout pass
    // rather than shrinking from a large size.
    val fontSizeState = remember { mutableStateOf(minFontSize) } // Needed to adjust font size

    // The row takes the full width and a fixed height from resources, with equal start and end
    // padding; both children are centred vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.pspdf__signatures_font_item_height))
            .padding(
                start = dimensionResource(id = R.dimen.pspdf__signatures_font_item_padding),
                end = dimensionResource(
                    id = R.dimen.pspdf__signatures_font_item_padding
                )
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection is controlled by the caller: the button shows isFontSelected and only reports
        // clicks through onFontSelected.
        RadioButton(
            selected = isFontSelected,
            onClick = onFontSelected,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(R.color.pspdf__color)
            )
        )
        // The caller's style is copied with only the font size replaced, so the color and family
        // from FontList are kept.
        Text(
            text = text,
            style = fontStyle.copy(fontSize = fontSizeState.value),
            modifier = Modifier.padding(
                start = dimensionResource(
                    id = R.dimen.pspdf__signatures_font_item_text_padding
                )
            ),
            maxLines = 1,
            onTextLayout = { layoutResult ->
                val displayWidth = context.resources.displayMetrics.widthPixels
                // If the text is too big we need to shrink it
                if (layoutResult.size.width > displayWidth) {
                    // Shrink until it fits or we reached the min font size
                    while (layoutResult.size.width > displayWidth && fontSizeState.value > minFontSize) {
                        // Each step lowers the size by exactly 1 sp and never below minFontSize,
                        // since the loop stops once the size is no longer above it.
                        fontSizeState.value = (fontSizeState.value.value - 1f).sp
                    }
                } else if (layoutResult.size.width < displayWidth && fontSizeState.value < maxFontSize) {
                    // If the text is smaller than the display width, scale up
                    fontSizeState.value = (fontSizeState.value.value + 1f).sp
                }
            }
        )
    }
}
