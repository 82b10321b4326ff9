/*
 * Supplies the building blocks of the settings screen: mappings from settings values to string and
 * drawable resources, and small composables that draw rows, buttons, presets and the title bar.
 * The composables hold no state. Each one draws what the SettingsState or its arguments say and
 * hands user actions back through callbacks, so the caller must update its state for anything to
 * change on screen. Colours come from a SettingsThemeConfiguration, except in the title bar, which
 * takes them from the dialog style.
 */
package com.pspdfkit.ui.settings.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.ui.settings.SettingsState
import com.pspdfkit.ui.settings.SettingsThemeConfiguration

/** Presets that set page transition, layout and scroll direction at once. */
enum class SettingsPreset(
    @StringRes val title: Int,
    val scrollMode: PageScrollMode,
    val layoutMode: PageLayoutMode,
    val scrollDirection: PageScrollDirection,
) {
    /**
     * Each preset fixes all three values, and the preset section compares all three to decide
     * which preset is highlighted.
     */
    WEBPAGE(R.string.pspdf__settings_menu_preset_webpage, PageScrollMode.CONTINUOUS, PageLayoutMode.SINGLE, PageScrollDirection.VERTICAL),
    PRESENTATION(R.string.pspdf__settings_menu_preset_presentation, PageScrollMode.PER_PAGE, PageLayoutMode.SINGLE, PageScrollDirection.HORIZONTAL),
    BOOK(R.string.pspdf__settings_menu_preset_book, PageScrollMode.PER_PAGE, PageLayoutMode.DOUBLE, PageScrollDirection.HORIZONTAL),
}

/** The title of the entry. */
@get:StringRes
val SettingsMenuItemType.title: Int
    get() = when (this) {
        // Exhaustive over the enum with no else branch, so a new entry type fails to compile until
        // it gets a title here.
        SettingsMenuItemType.PRESETS -> R.string.pspdf__settings_menu_presets
        SettingsMenuItemType.PAGE_TRANSITION -> R.string.pspdf__settings_menu_page_transition
        SettingsMenuItemType.PAGE_LAYOUT -> R.string.pspdf__settings_menu_page_layout
        SettingsMenuItemType.SCROLL_DIRECTION -> R.string.pspdf__settings_menu_scroll_direction
        SettingsMenuItemType.THEME -> R.string.pspdf__settings_menu_theme
        SettingsMenuItemType.SCREEN_AWAKE -> R.string.pspdf__settings_menu_keep_screen_on
    }

/** The name of the current value of a page section entry; other entries give their title. */
@StringRes
fun SettingsState.getLabel(type: SettingsMenuItemType): Int = when (type) {
    // Any scroll mode other than CONTINUOUS, such as PER_PAGE, is named jump. PRESETS, THEME and
    // SCREEN_AWAKE fall to the else branch and show their title.
    SettingsMenuItemType.PAGE_TRANSITION ->
        if (options.scrollMode == PageScrollMode.CONTINUOUS) R.string.pspdf__settings_menu_continuous else R.string.pspdf__settings_menu_jump
    SettingsMenuItemType.PAGE_LAYOUT -> when (options.layoutMode) {
        PageLayoutMode.SINGLE -> R.string.pspdf__settings_menu_single
        PageLayoutMode.DOUBLE -> R.string.pspdf__settings_menu_double
        PageLayoutMode.AUTO -> R.string.pspdf__settings_menu_auto
    }
    // Only VERTICAL is named vertical; every other direction is named horizontal.
    SettingsMenuItemType.SCROLL_DIRECTION ->
        if (options.scrollDirection == PageScrollDirection.VERTICAL) R.string.pspdf__settings_menu_vertical else R.string.pspdf__settings_menu_horizontal
    else -> type.title
}

/** The icon of a page transition, drawn in the current scroll direction. */
@DrawableRes
fun SettingsState.getDirectionIcon(mode: PageScrollMode): Int {
    // The icon depends on both the mode and the direction. PER_PAGE with vertical scrolling gives
    // the vertical jump icon, and CONTINUOUS with horizontal scrolling gives the horizontal
    // continuous icon.
    val vertical = options.scrollDirection == PageScrollDirection.VERTICAL
    return when (mode) {
        PageScrollMode.PER_PAGE -> if (vertical) R.drawable.pspdf__ic_settings_jump_vertical else R.drawable.pspdf__ic_settings_jump_horizontal
        PageScrollMode.CONTINUOUS -> if (vertical) R.drawable.pspdf__ic_settings_continuous_vertical else R.drawable.pspdf__ic_settings_continuous_horizontal
    }
}

@DrawableRes
fun PageLayoutMode.getIcon(): Int = when (this) {
    PageLayoutMode.SINGLE -> R.drawable.pspdf__ic_settings_single_page
    PageLayoutMode.DOUBLE -> R.drawable.pspdf__ic_settings_double_page
    PageLayoutMode.AUTO -> R.drawable.pspdf__ic_settings_auto_page
}

@DrawableRes
fun PageScrollDirection.getIcon(): Int = when (this) {
    PageScrollDirection.HORIZONTAL -> R.drawable.pspdf__ic_settings_horizontal
    PageScrollDirection.VERTICAL -> R.drawable.pspdf__ic_settings_vertical
}

@Composable
fun ImageView(@DrawableRes drawableResId: Int) {
    // With no content description, accessibility services treat the image as decorative.
    Image(painter = painterResource(id = drawableResId), contentDescription = null)
}

@Composable
fun SettingsDivider(theme: SettingsThemeConfiguration) {
    // Wraps the theme's divider colour, an ARGB int, in a Compose Color.
    Divider(color = Color(theme.dividerColor))
}

/** A label with a switch at its end. */
@Composable
fun SettingsFieldWithSwitch(
    labeledField: Boolean,
    @StringRes label: Int,
    settingsThemeConfiguration: SettingsThemeConfiguration,
    windowPadding: Dp,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The switch shows labeledField as passed in; it only moves when the caller updates that value
    // from onCheckedChange.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = windowPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the label take all the width the switch does not use, which pushes the
        // switch to the end.
        Text(text = stringResource(label), color = Color(settingsThemeConfiguration.titleTextColor), fontSize = 16.sp, modifier = Modifier.weight(1f))
        Switch(
            checked = labeledField,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = Color(settingsThemeConfiguration.selectedIconColor)),
        )
    }
}

/** An icon button tinted as selected or not; a disabled one is dimmed. */
@Composable
fun SettingsIconButton(
    @DrawableRes icon: Int,
    selected: Boolean,
    theme: SettingsThemeConfiguration,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, enabled = enabled) {
        // A disabled icon keeps its selected or unselected colour at 0.4 alpha; an enabled one is
        // fully opaque.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            tint = Color(if (selected) theme.selectedIconColor else theme.iconColor).copy(alpha = if (enabled) 1f else DISABLED_ALPHA),
        )
    }
}

/** A row of the presets; the one matching the current options is highlighted. */
@Composable
fun SettingsPresetSection(state: SettingsState, onPresetSelected: (SettingsPreset) -> Unit) {
    // When the state has no theme, one is built from the current context, and this happens again
    // on each recomposition.
    val theme = state.theme ?: SettingsThemeConfiguration(LocalContext.current)
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A preset is highlighted only when all three values match. No two presets can be
        // highlighted together, and options with AUTO layout highlight none.
        SettingsPreset.entries.forEach { preset ->
            val selected = state.options.scrollMode == preset.scrollMode &&
                state.options.layoutMode == preset.layoutMode &&
                state.options.scrollDirection == preset.scrollDirection
            // The background and clickable modifiers come before padding, so both the rounded
            // background and the tap area include the padding.
            Text(
                text = stringResource(preset.title),
                color = Color(if (selected) theme.selectedIconColor else theme.labelTextColor),
                modifier = Modifier
                    .background(Color(theme.dividerColor), RoundedCornerShape(8.dp))
                    .clickable { onPresetSelected(preset) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
    }
}

/** The settings screen's title bar, coloured as the dialog's title, with one action at its end. */
@Composable
fun SettingsTopbar(dialogStyle: ModalDialogStyle, onAction: () -> Unit) {
    val titleStyle = dialogStyle.titleStyle
    // Padding is applied after the background, so the coloured bar spans the full width while the
    // title starts 16 dp in.
    Row(
        modifier = Modifier.fillMaxWidth().background(Color(titleStyle.titleColor)).padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = stringResource(R.string.pspdf__settings), color = Color(titleStyle.titleTextColor), fontSize = 20.sp, modifier = Modifier.weight(1f))
        // The same done icon is shown whatever onAction does; the caller decides whether it saves
        // or only closes.
        IconButton(onClick = onAction) {
            Icon(painter = painterResource(id = R.drawable.pspdf__ic_done), contentDescription = null, tint = Color(titleStyle.titleTextColor))
        }
    }
}

/**
 * The alpha for the icons of disabled SettingsIconButtons.
 */
private const val DISABLED_ALPHA = 0.4f
