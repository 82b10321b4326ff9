package com.pspdfkit.configuration.settings;

/** The entries of the viewer's settings screen. */
public enum SettingsMenuItemType {
    /** Presets that set page transition, layout and scroll direction at once. */
    PRESETS,
    /** Whether pages snap one at a time or scroll continuously. */
    PAGE_TRANSITION,
    /** One page, two pages, or chosen by the screen. */
    PAGE_LAYOUT,
    /** Horizontal or vertical scrolling. */
    SCROLL_DIRECTION,
    /** Default or night theme. */
    THEME,
    /** Whether the screen is kept on. */
    SCREEN_AWAKE
}
