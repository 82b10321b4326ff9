package com.pspdfkit.ui.audio;

/** Plays and records the audio of sound annotations. */
public interface AudioModeManager {
}
