/*
 * Pairs a check with an entry point for each of the two audio modes of a sound annotation: canPlay
 * with playback, and canRecord with recording.
 */
package com.pspdfkit.ui.audio;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.SoundAnnotation;

/** Plays and records the audio of sound annotations. */
public interface AudioModeManager {

    /** Whether the sound annotation holds audio that can be played. */
    boolean canPlay(@NonNull SoundAnnotation soundAnnotation);

    /** Whether audio can be recorded into the sound annotation. */
    boolean canRecord(@NonNull SoundAnnotation soundAnnotation);

    void enterAudioPlaybackMode(@NonNull SoundAnnotation soundAnnotation);

    void enterAudioRecordingMode(@NonNull SoundAnnotation soundAnnotation);
}
