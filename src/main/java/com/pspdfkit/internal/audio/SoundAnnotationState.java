package com.pspdfkit.internal.audio;

import N5.a_2;
import N5.b_2;

/**
 * Playback and recording each have their own paused state, so a paused session shows which one it
 * can resume.
 */
public enum SoundAnnotationState {
    STOPPED,
    RECORDING,
    RECORDING_PAUSED,
    PLAYING,
    PLAYING_PAUSED;

    /**
     * Built once from values(), so it lists the constants in declaration order.
     */
    private static final /* synthetic */ a_2 $ENTRIES =
            b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
