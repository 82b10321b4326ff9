/*
 * Wraps the Android AudioFocusRequest.Builder constructor; the int argument is the audio focus
 * gain type to request.
 */
package com.pspdfkit.internal.audio.playback;

import android.media.AudioFocusRequest;

public abstract class AudioFocusHelper {
    public static AudioFocusRequest.Builder createFocusRequestBuilder(int i10) {
        return new AudioFocusRequest.Builder(i10);
    }
}
