package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.settings.SettingsMenuItemType

/**
 * What the settings screen shows: the current options, whether its top-bar action saves them (or only closes
 * the screen), its colours, and which entries belong to the page section and to the other section.
 */
data class SettingsState(
    val options: SettingsOptions,
    val saveEnabled: Boolean = false,
    val theme: SettingsThemeConfiguration? = null,
    val defaultPageSectionList: List<SettingsMenuItemType> =
        listOf(SettingsMenuItemType.PAGE_TRANSITION, SettingsMenuItemType.PAGE_LAYOUT, SettingsMenuItemType.SCROLL_DIRECTION),
    val defaultMiscSectionList: List<SettingsMenuItemType> = listOf(SettingsMenuItemType.THEME, SettingsMenuItemType.SCREEN_AWAKE),
)
