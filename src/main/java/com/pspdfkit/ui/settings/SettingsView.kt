/*
 * Builds the settings panel as one composable: a top bar followed by a scrolling list of sections
 * for presets, page transition, layout and scroll direction, theme and screen-awake, and snapping.
 * Data flows one way. Each control in the list reads settingsState.options, takes options.copy(),
 * changes one or more fields and passes the result to updateOptions, so the caller owns the state
 * and must feed the new options back in for the view to change. The top bar's action either saves
 * the current options or closes the panel, depending on saveEnabled. Which page and misc rows
 * appear comes from intersecting the visible items with the default section lists held by the
 * state.
 */
package com.pspdfkit.ui.settings

import androidx.annotation.Keep
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.ImageView
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch
import com.pspdfkit.ui.settings.components.SettingsIconButton
import com.pspdfkit.ui.settings.components.SettingsPresetSection
import com.pspdfkit.ui.settings.components.SettingsTopbar
import com.pspdfkit.ui.settings.components.getDirectionIcon
import com.pspdfkit.ui.settings.components.getIcon
import com.pspdfkit.ui.settings.components.getLabel
import com.pspdfkit.ui.settings.components.title
import kotlinx.coroutines.launch

/**
 * Lays out a Column with the top bar above a LazyColumn that takes the remaining height through
 * weight(1f). The LazyColumn has four items: presets, page section, misc section and snapping.
 * Each of the first three draws nothing and no divider when its items are not visible. The
 * function never changes settingsState itself, and every edit goes out through updateOptions.
 */
@Keep
@Composable
fun SettingsView(
    settingsState: SettingsState,
    dialogStyle: ModalDialogStyle,
    onSettingsClose: () -> Unit,
    onSettingsSaved: (SettingsOptions) -> Unit,
    updateOptions: (SettingsOptions) -> Unit
) {
    val context = LocalContext.current
    // Held here rather than left inside the LazyColumn so the snap-to-self switch can scroll the
    // list from its click handler.
    val state = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    // The dimension resource is read in pixels and converted to dp with the current density. It is
    // used both as the vertical padding of each section and as the horizontal inset of titles,
    // labels and switches.
    val windowPadding = context.resources.getDimension(R.dimen.pspdf__settings_mode_popup_window_padding).pxToDp(density)
    val visibleItems = settingsState.options.visibleItems
    // intersect keeps the order of visibleItems, not of the default list. Only items present in
    // both collections survive. For example, if visibleItems lists SCROLL_DIRECTION before
    // PAGE_LAYOUT, the rows appear in that order.
    val pageSectionSet = visibleItems.intersect(settingsState.defaultPageSectionList)
    val miscSectionSet = visibleItems.intersect(settingsState.defaultMiscSectionList)
    val titleFontFamily = FontFamily(Font(DeviceFontFamilyName("sans-serif-medium"), FontWeight.Medium))
    // When the state carries no theme, a default theme is built from the context on each
    // composition.
    val theme = settingsState.theme ?: SettingsThemeConfiguration(context)

    Column(
        Modifier
            .background(Color(theme.background))
    ) {
        // The trailing lambda is the top bar's action. With saving enabled it reports the current
        // options, and otherwise it only closes.
        SettingsTopbar(dialogStyle = dialogStyle) {
            if (settingsState.saveEnabled) {
                onSettingsSaved(settingsState.options)
            } else {
                onSettingsClose()
            }
        }
        LazyColumn(
            state = state,
            modifier = Modifier
                .weight(1f)
                .background(Color(theme.background))
        ) {
            item {
                // Presets are checked directly against visibleItems because they are not part of
                // either section set.
                if (settingsState.options.visibleItems.contains(SettingsMenuItemType.PRESETS)) {
                    SettingsPresetSection(settingsState) {
                        // A preset changes exactly three fields: scroll mode, layout mode and
                        // scroll direction. Every other option is kept from the current options.
                        val options = settingsState.options.copy()
                        options.scrollMode = it.scrollMode
                        options.layoutMode = it.layoutMode
                        options.scrollDirection = it.scrollDirection
                        updateOptions(options)
                    }
                    SettingsDivider(theme)
                }
            }

            item {
                if (pageSectionSet.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .padding(vertical = windowPadding),
                    ) {
                        // The index is only used to drop the 24dp bottom gap on the final row.
                        // With three rows, indices 0 and 1 get the gap and index 2 does not.
                        pageSectionSet.forEachIndexed { index, type ->
                            // Every row except the last one gets extra space below it
                            Row(
                                modifier = (if (index != pageSectionSet.size - 1) Modifier.padding(bottom = 24.dp) else Modifier)
                                    .padding(end = 8.dp)
                            ) {
                                Column(
                                    modifier = Modifier.weight(1f)
                                ) {
                                    Text(text = LocalizationUtils.getString(context, type.title), color = Color(theme.titleTextColor), fontSize = 16.sp, fontFamily = titleFontFamily, modifier = Modifier.padding(start = windowPadding, end = windowPadding, bottom = context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom).pxToDp(density = density)))
                                    Text(text = LocalizationUtils.getString(context, settingsState.getLabel(type)), color = Color(theme.labelTextColor), modifier = Modifier.padding(horizontal = windowPadding))
                                }

                                // Any other type in the set still gets its title and label, but no
                                // buttons.
                                when (type) {
                                    SettingsMenuItemType.PAGE_TRANSITION -> {
                                        // One button is drawn per enum entry, and a button shows
                                        // as selected when its entry equals the current scroll
                                        // mode.
                                        PageScrollMode.entries.forEach {
                                            // Picking a scroll mode also resets the layout to
                                            // AUTO. This matches the enabled rule in the layout
                                            // row below, so the layout is never left on a choice
                                            // that would be disabled under the new mode.
                                            SettingsIconButton(
                                                settingsState.getDirectionIcon(it),
                                                settingsState.options.scrollMode == it,
                                                theme,
                                                onClick = {
                                                    val options = settingsState.options.copy()
                                                    options.scrollMode = it
                                                    options.layoutMode = PageLayoutMode.AUTO
                                                    updateOptions(options)
                                                }
                                            )
                                        }
                                    }

                                    SettingsMenuItemType.PAGE_LAYOUT -> {
                                        PageLayoutMode.entries.forEach {
                                            // Layout choices other than AUTO are only enabled in
                                            // PER_PAGE scroll mode. Under any other scroll mode,
                                            // only the AUTO button can be pressed.
                                            SettingsIconButton(
                                                it.getIcon(),
                                                settingsState.options.layoutMode == it,
                                                theme,
                                                enabled = settingsState.options.scrollMode == PageScrollMode.PER_PAGE || it == PageLayoutMode.AUTO,
                                                onClick = {
                                                    val options = settingsState.options.copy()
                                                    options.layoutMode = it
                                                    updateOptions(options)
                                                }
                                            )
                                        }
                                    }

                                    SettingsMenuItemType.SCROLL_DIRECTION -> {
                                        PageScrollDirection.entries.forEach {
                                            SettingsIconButton(
                                                it.getIcon(),
                                                settingsState.options.scrollDirection == it,
                                                theme,
                                                onClick = {
                                                    val options = settingsState.options.copy()
                                                    options.scrollDirection = it
                                                    updateOptions(options)
                                                }
                                            )
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                    SettingsDivider(theme)
                }
            }

            item {
                if (miscSectionSet.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .padding(vertical = windowPadding),
                    ) {
                        if (miscSectionSet.contains(SettingsMenuItemType.THEME)) {
                            Row(
                                modifier = Modifier
                                    .padding(end = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(
                                    modifier = Modifier.weight(1f)
                                ) {
                                    // Any theme mode other than DEFAULT shows the night label.
                                    val themeLabel = if (settingsState.options.themeMode == ThemeMode.DEFAULT) R.string.pspdf__settings_menu_default else R.string.pspdf__settings_menu_night

                                    Text(text = LocalizationUtils.getString(context, R.string.pspdf__settings_menu_theme), color = Color(theme.titleTextColor), fontSize = 16.sp, fontFamily = titleFontFamily, modifier = Modifier.padding(start = windowPadding, end = windowPadding, bottom = context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom).pxToDp(density = density)))
                                    Text(text = LocalizationUtils.getString(context, themeLabel), color = Color(theme.labelTextColor), modifier = Modifier.padding(horizontal = windowPadding))
                                }

                                ThemeMode.entries.forEach {
                                    // As with the label, every non-DEFAULT entry gets the night
                                    // icon.
                                    val drawableId = if (ThemeMode.DEFAULT == it) {
                                        R.drawable.pspdf__ic_settings_default_theme2
                                    } else {
                                        R.drawable.pspdf__ic_settings_night_theme2
                                    }

                                    // Only the entry equal to the current theme mode gets the
                                    // selected ring. Every other entry gets the unselected one.
                                    val backgroundId = if (settingsState.options.themeMode == it) {
                                        R.drawable.pspdf__ic_settings_selected_circular
                                    } else {
                                        R.drawable.pspdf__ic_settings_not_selected_circular
                                    }

                                    // The 48dp box stacks the ring image on top of the 40dp icon
                                    // button, both centered, so the ring frames the button. Later
                                    // children in a Box draw above earlier ones.
                                    Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                                        IconButton(
                                            onClick = {
                                                val options = settingsState.options.copy()
                                                options.themeMode = it
                                                updateOptions(options)
                                            },
                                            modifier = Modifier.size(40.dp)
                                        ) {
                                            ImageView(drawableResId = drawableId)
                                        }
                                        ImageView(drawableResId = backgroundId)
                                    }
                                    Spacer(modifier = Modifier.width(8.dp))
                                }
                            }
                        }

                        // The 24dp gap is added only when the set holds exactly two entries. With
                        // one entry there is nothing to separate.
                        if (miscSectionSet.size == 2) {
                            Spacer(modifier = Modifier.height(24.dp))
                        }

                        if (miscSectionSet.contains(SettingsMenuItemType.SCREEN_AWAKE)) {
                            // The switch reads as on only when the timeout equals Long.MAX_VALUE.
                            // Turning it off writes 0L, so any other stored timeout shows as off
                            // and is replaced once the switch is toggled.
                            SettingsFieldWithSwitch(labeledField = settingsState.options.screenTimeoutMillis == Long.MAX_VALUE, label = R.string.pspdf__settings_menu_keep_screen_on, settingsThemeConfiguration = theme, windowPadding = windowPadding, onCheckedChange = {
                                val options = settingsState.options.copy()
                                options.screenTimeoutMillis = if (it) Long.MAX_VALUE else 0L
                                updateOptions(options)
                            })
                        }
                    }
                    SettingsDivider(theme)
                }
            }

            // This section is always shown. It is not filtered by visibleItems and always ends
            // without a divider.
            item {
                Column(
                    modifier = Modifier
                        .padding(vertical = windowPadding),
                ) {
                    SettingsFieldWithSwitch(labeledField = settingsState.options.snapToPoint, label = R.string.pspdf__snap_to_point, settingsThemeConfiguration = theme, windowPadding = windowPadding, onCheckedChange = {
                        val options = settingsState.options.copy()
                        options.snapToPoint = it
                        updateOptions(options)
                    })

                    Spacer(modifier = Modifier.height(24.dp))

                    // Toggling snap-to-self in either direction also clears showSmartGuides, so
                    // smart guides start off each time snap-to-self is turned on.
                    SettingsFieldWithSwitch(labeledField = settingsState.options.snapToSelf, label = R.string.pspdf__snap_to_self, settingsThemeConfiguration = theme, windowPadding = windowPadding, onCheckedChange = {
                        val options = settingsState.options.copy()
                        options.snapToSelf = it
                        options.showSmartGuides = false
                        updateOptions(options)
                        if (it) {
                            // Scroll down to bring the smart guides switch into view
                            coroutineScope.launch {
                                // tween(500, 200) animates over 500 ms after a 200 ms delay.
                                // animateScrollBy takes pixels, so the scroll distance in dp
                                // depends on screen density. The scroll only runs when the switch
                                // is turned on.
                                state.animateScrollBy(600f, tween(500, 200))
                            }
                        }
                    })

                    // The smart guides row exists only while snapToSelf is true. It animates in
                    // and out as updated options come back through settingsState.
                    AnimatedVisibility(settingsState.options.snapToSelf) {
                        Column {
                            Spacer(modifier = Modifier.height(24.dp))
                            // This switch changes only showSmartGuides and leaves the snap
                            // settings as they are.
                            SettingsFieldWithSwitch(labeledField = settingsState.options.showSmartGuides, label = R.string.pspdf__show_smart_guides, settingsThemeConfiguration = theme, windowPadding = windowPadding, onCheckedChange = {
                                val options = settingsState.options.copy()
                                options.showSmartGuides = it
                                updateOptions(options)
                            })
                        }
                    }
                }
            }
        }
    }
}
