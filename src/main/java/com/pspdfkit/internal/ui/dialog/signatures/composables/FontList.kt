/*
 * Shows a scrolling list of fonts that a typed signature can be drawn in, keeping track of which
 * one is chosen. Each row is a FontItem that shows the same preview text in its font. The selected
 * font is drawn in the signature color and the others in a faded version of it. Clicking a row
 * first updates the local selection and then tells the caller.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.ColorInt
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

/**
 * Weight given to the font color when blending it with the list background for unselected rows;
 * the background gets the other 0.7.
 */
private const val UNSELECTED_FONT_ALPHA = 0.3f

@Composable
internal fun FontList(
    fonts: List<Font>,
    onFontSelected: (Font) -> Unit,
    modifier: Modifier = Modifier,
    @ColorInt fontColor: Int,
    typedSignature: String?
) {
    val lazyListState = rememberLazyListState()
    val context = LocalContext.current // Needed to get strings
    val backgroundColor = ContextCompat.getColor(context, R.color.pspdf__electronic_signature_font_select_bg_color)

    // The first font is chosen at the start, so fonts must not be empty, because first() throws on
    // an empty list. This state has no key, so the selection is kept even when the fonts list
    // changes.
    val selectedFontState = remember { mutableStateOf(fonts.first()) }

    // Keyed on typedSignature, so the preview is worked out again each time the typed text
    // changes.
    var textToDisplay by remember(typedSignature) {
        mutableStateOf(
            if (typedSignature != null && typedSignature.trim().length > 0) {
                typedSignature
            } else {
                context.getString(R.string.pspdf__signature)
            }
        )
    }

    LazyColumn(
        modifier
            .background(colorResource(R.color.pspdf__electronic_signature_font_select_bg_color))
            .padding(bottom = dimensionResource(R.dimen.pspdf__signatures_font_list_bottom_padding)),
        state = lazyListState
    ) {
        items(fonts.size) { index ->
            val font = fonts[index]
            // Fonts are compared with ==, so two equal Font values would both show as selected.
            val isFontSelected = selectedFontState.value == font
            val text: String = textToDisplay
            // A font without a default typeface gives a null family, so its row uses the default
            // font family.
            val fontFamily: FontFamily? = font.defaultTypeface?.let { FontFamily(it) }
            val fontStyle: TextStyle = TextStyle(
                color = Color(if (isFontSelected) fontColor else ColorUtils.blendARGB(backgroundColor, fontColor, UNSELECTED_FONT_ALPHA)),
                fontFamily = (fontFamily)
            )
            val maxFontSize = 30.sp
            val minFontSize = 12.sp

            FontItem(
                text = text,
                isFontSelected = isFontSelected,
                onFontSelected = {
                    selectedFontState.value = font
                    onFontSelected(font)
                },
                fontStyle = fontStyle,
                maxFontSize = maxFontSize,
                minFontSize = minFontSize
            )
            // Drawn after every row, including the last one.
            Divider()
        }
    }
}
