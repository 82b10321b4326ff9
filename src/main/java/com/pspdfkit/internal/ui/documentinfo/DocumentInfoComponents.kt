/*
 * Compose building blocks for a document info screen: labeled single-line fields with a measured
 * underline, a floating action button, and a page binding row with selectable left and right
 * icons. DocumentInfoState supplies the editing mode, the read-only flag and an optional theme,
 * while DocumentInfoValues supplies text sizes, spacing and fallback colors. Edits go straight
 * into the info item through setLabelValue. measureTextWidth turns the shown text into a width so
 * the underline matches it.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoValues
import com.pspdfkit.internal.utilities.LocalizationUtils

/**
 * Draws a single-line text field with an underline beneath it. A hint is shown while the field is
 * empty, and every edit is passed to onValueChange.
 */
@Composable
internal fun BottomOutlineTextField(
    placeholder: String,
    value: String,
    enabled: Boolean,
    textSize: TextUnit,
    documentInfoItemValueTextColor: Int,
    documentInfoItemValueHintTextColor: Int,
    onValueChange: (String) -> Unit
) {
    // Keyed on value, so a new value from the caller replaces whatever was typed. Recompositions
    // that pass the same value keep the local edits.
    var localText by remember(value) { mutableStateOf(value) }
    // Keyed on localText, so it is recomputed after every keystroke. It falls back to the
    // placeholder when the field is empty, so the underline takes the placeholder's width instead
    // of shrinking to zero.
    var updatedText by remember(localText) {
        mutableStateOf(if (localText.isEmpty()) placeholder else localText)
    }

    val textStyle = TextStyle(
        color = Color(documentInfoItemValueTextColor),
        fontSize = textSize,
    )
    // The callback updates localText first so the field shows the typed character. It then
    // forwards the text, so the caller's copy follows each edit.
    BasicTextField(
        value = localText,
        onValueChange = {
            localText = it
            onValueChange(it)
        },
        enabled = enabled,
        textStyle = textStyle,
        singleLine = true,
        decorationBox = { innerTextField ->
            Column {
                Box(
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The hint shares the Box with innerTextField and is drawn before it, only
                    // while localText is empty.
                    if (localText.isEmpty()) {
                        Text(
                            text = placeholder,
                            fontSize = textSize,
                            color = Color(documentInfoItemValueHintTextColor)
                        )
                    }
                    innerTextField()
                }

                // Underline as wide as the shown text or placeholder.
                Box(
                    modifier = Modifier
                        .width(measureTextWidth(updatedText, textStyle))
                        .height(0.8.dp)
                        .background(
                            Color(documentInfoItemValueHintTextColor)
                        )
                )
            }
        }
    )
}

/**
 * Renders nothing when the theme is null or the document is read-only. The caller's onClick
 * decides what a tap does.
 */
@Composable
internal fun DocumentInfoFab(
    modifier: Modifier = Modifier,
    state: DocumentInfoState,
    onClick: () -> Unit
) {
    val theme = state.themeConfiguration ?: return
    if (!state.isReadOnly) {
        // The done icon is shown while editing and the edit icon otherwise.
        val fabIcon = if (state.isInEditingMode) {
            theme.documentInfoFabDoneIcon
        } else {
            theme.documentInfoFabEditIcon
        }

        FloatingActionButton(
            onClick = { onClick() },
            modifier = modifier.padding(12.dp),
            backgroundColor = Color(theme.documentInfoFabBackgroundColor)
        ) {
            Image(
                painter = painterResource(fabIcon),
                contentDescription = null,
                colorFilter = ColorFilter.tint(Color(theme.documentInfoFabIconColor))
            )
        }
    }
}

/**
 * Shows one info item as a title, a spacer and an underlined value field. Each color comes from
 * the theme when one is present, otherwise from the matching value in div.
 */
@Composable
internal fun DocumentInfoItemComposable(
    infoItem: DocumentInfoItem,
    state: DocumentInfoState,
    div: DocumentInfoValues
) {
    // Used as the field's placeholder, so an empty value shows this string instead of a blank.
    val automaticString = LocalizationUtils.getString(
        LocalContext.current,
        R.string.pspdf__document_info_not_set
    )
    val currentValue = infoItem.getLabelValue(LocalContext.current)
    // The field accepts input only when the screen is in editing mode and the item itself allows
    // edits.
    val isEditable = state.isInEditingMode && infoItem.isEditable

    Text(
        text = infoItem.labelTitle,
        color = Color(state.themeConfiguration?.documentInfoItemTitleTextColor ?: div.itemTitleTextColor),
        fontSize = div.itemTitleTextSize
    )
    Spacer(modifier = Modifier.fillMaxWidth().height(div.itemTitleAndValueSpacing))
    BottomOutlineTextField(
        placeholder = automaticString,
        value = currentValue,
        enabled = isEditable,
        textSize = div.itemValueTextSize,
        documentInfoItemValueTextColor = state.themeConfiguration?.documentInfoItemValueTextColor ?: div.itemValueTextColor,
        documentInfoItemValueHintTextColor = state.themeConfiguration?.documentInfoItemValueHintTextColor ?: div.itemValueTextColor,
        onValueChange = { infoItem.setLabelValue(it) }
    )
}

/**
 * Lays out a page binding item as a row: the title and field on the left, then the two binding
 * icons pushed to the end. Renders nothing when the theme is null.
 */
@Composable
internal fun DocumentIntoPageBindingItemComposable(
    infoItem: PageBindingDocumentInfoItem,
    state: DocumentInfoState,
    div: DocumentInfoValues,
) {
    val context: Context = LocalContext.current
    val theme = state.themeConfiguration ?: return

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Keyed on the item's label text. When that text changes, the selection resets to the
        // item's currentPageBinding; otherwise it keeps the choice made by the icon clicks below.
        var localBinding by remember(infoItem.getLabelValue(context)) {
            mutableStateOf(infoItem.currentPageBinding)
        }
        // Keyed on currentPageBinding, so the field text is read again from the item after the
        // binding changes.
        var updatedText by remember(infoItem.currentPageBinding) {
            mutableStateOf(infoItem.getLabelValue(context))
        }

        Column(
            modifier = Modifier.wrapContentWidth(Alignment.Start)
        ) {
            val automaticString = LocalizationUtils.getString(
                context,
                R.string.pspdf__document_info_not_set
            )
            Text(
                text = infoItem.labelTitle,
                color = Color(theme.documentInfoItemTitleTextColor),
                fontSize = div.itemTitleTextSize
            )
            Spacer(modifier = Modifier.height(div.itemTitleAndValueSpacing))
            BottomOutlineTextField(
                placeholder = automaticString,
                value = updatedText,
                enabled = state.isInEditingMode && infoItem.isEditable,
                textSize = div.itemValueTextSize,
                documentInfoItemValueTextColor = theme.documentInfoItemValueTextColor,
                documentInfoItemValueHintTextColor = theme.documentInfoItemValueHintTextColor
            ) { infoItem.setLabelValue(it) }
        }

        // A weighted spacer that fills the free width and pushes the icons to the row's end.
        Spacer(modifier = Modifier.weight(1f, true))

        PageBindingIcon(
            themeConfiguration = theme,
            pageBinding = PageBinding.LEFT_EDGE,
            currentPageBinding = localBinding,
            inEditingMode = state.isInEditingMode,
            onClick = {
                infoItem.currentPageBinding = PageBinding.LEFT_EDGE
                infoItem.setLabelValue(infoItem.currentPageBinding.toString())
                localBinding = PageBinding.LEFT_EDGE
            }
        )

        PageBindingIcon(
            themeConfiguration = theme,
            pageBinding = PageBinding.RIGHT_EDGE,
            currentPageBinding = localBinding,
            inEditingMode = state.isInEditingMode,
            onClick = {
                infoItem.currentPageBinding = PageBinding.RIGHT_EDGE
                infoItem.setLabelValue(infoItem.currentPageBinding.toString())
                localBinding = PageBinding.RIGHT_EDGE
            }
        )
    }
}

/**
 * Draws one binding choice as an icon over a small label, and only in editing mode. The choice
 * counts as selected when pageBinding equals currentPageBinding.
 */
@Composable
internal fun PageBindingIcon(
    themeConfiguration: OutlineViewThemeConfiguration,
    pageBinding: PageBinding,
    currentPageBinding: PageBinding,
    inEditingMode: Boolean,
    onClick: () -> Unit,
) {
    if (!inEditingMode) return
    // This variable first holds the selected tint and is then overwritten with the label color.
    // Selected: both the icon and the label use the group title color. Not selected: the icon uses
    // the value text color and the label uses the hint color.
    var selectedColor = themeConfiguration.documentInfoGroupTitleTextColor
    val currentContext = LocalContext.current

    val isEqual = pageBinding == currentPageBinding
    val tintColor = if (isEqual) {
        selectedColor
    } else {
        themeConfiguration.documentInfoItemValueTextColor
    }
    selectedColor = if (isEqual) {
        selectedColor
    } else {
        themeConfiguration.documentInfoItemValueHintTextColor
    }

    // Any binding other than LEFT_EDGE gets the right-edge icon and label.
    val icon = if (pageBinding == PageBinding.LEFT_EDGE) {
        R.drawable.pspdf__document_binding_left
    } else {
        R.drawable.pspdf__document_binding_right
    }
    val text = if (pageBinding == PageBinding.LEFT_EDGE) {
        R.string.pspdf__page_binding_left
    } else {
        R.string.pspdf__page_binding_right
    }

    // clickable comes before padding, so the padded area is also part of the touch target.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .background(Color.Transparent, CircleShape),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            colorFilter = ColorFilter.tint(Color(tintColor))
        )
        Text(
            text = LocalizationUtils.getString(currentContext, text),
            color = Color(selectedColor),
            fontSize = 12.sp
        )
    }
}

/**
 * Measures the text's laid-out width in pixels with the given style and converts it to dp through
 * the current density. For example, 200 px at a density of 2 gives 100 dp.
 */
@Composable
internal fun measureTextWidth(text: String, style: TextStyle): Dp {
    val textMeasurer = rememberTextMeasurer()
    // Runs a measurement on every recomposition of the caller. Only the remembered measurer is
    // kept between passes.
    val textLayoutResult = textMeasurer.measure(text, style)
    val widthInPixels = textLayoutResult.size.width
    val density = LocalDensity.current

    return with(density) {
        widthInPixels.toDp()
    }
}
