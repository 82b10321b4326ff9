package com.pspdfkit.jetpack.compose.interactors

/**
 * The listener for all UI related actions.
 * UI actions can be things like entering or leaving the immersive mode.
 */
public class UiListener(
    /**
     * Triggered when the ui enters/ leaves the immersive mode
     * @param immersive is true if this mode has been entered
     */
    public val onImmersiveModeEnabled: ((Boolean) -> Unit)? = null
)
