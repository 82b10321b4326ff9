/*
 * Two themes the viewer can be switched between.
 */
package com.pspdfkit.configuration.theming;

/** The theme of the viewer: the default one, or the dark night theme. */
public enum ThemeMode {
    DEFAULT,
    NIGHT
}
