package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode

/** The values the settings screen shows and changes, and which of its entries it shows. */
data class SettingsOptions(
    var visibleItems: Set<SettingsMenuItemType> = SettingsMenuItemType.entries.toSet(),
    var scrollMode: PageScrollMode = PageScrollMode.PER_PAGE,
    var layoutMode: PageLayoutMode = PageLayoutMode.AUTO,
    var scrollDirection: PageScrollDirection = PageScrollDirection.HORIZONTAL,
    var themeMode: ThemeMode = ThemeMode.DEFAULT,
    /** How long the screen stays on without input; [Long.MAX_VALUE] keeps it on. */
    var screenTimeoutMillis: Long = 0L,
    var snapToPoint: Boolean = false,
    var snapToSelf: Boolean = false,
    var showSmartGuides: Boolean = false,
)
