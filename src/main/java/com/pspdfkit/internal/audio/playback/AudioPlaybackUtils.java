/*
 * Holds a static reset method whose body is empty, so calling it does nothing.
 */
package com.pspdfkit.internal.audio.playback;

public abstract class AudioPlaybackUtils {
    public static void reset() {}
}
