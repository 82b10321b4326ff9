/*
 * Enumerates five states for a sound annotation: stopped, and recording or playing, each with a
 * paused variant.
 */
package com.pspdfkit.internal.audio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SoundAnnotationState {
    STOPPED,
    RECORDING,
    RECORDING_PAUSED,
    PLAYING,
    PLAYING_PAUSED;

    /**
     * Built once from values(), so getEntries returns the same list on every call.
     */
    private static final EnumEntries<SoundAnnotationState> ENTRIES =
            EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SoundAnnotationState> getEntries() {
        return ENTRIES;
    }
}
