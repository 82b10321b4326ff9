package com.pspdfkit.internal.audio

import android.content.Context
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.audio.recording.canRecordAudio
import com.pspdfkit.ui.audio.AudioModeManager

/**
 * Keeps which sound annotation is being played or recorded. The SDK's sound annotations hold no audio
 * yet, so none can be played; recording needs the microphone and the app's RECORD_AUDIO permission.
 */
internal class AudioModeManagerImpl(private val context: Context) : AudioModeManager {

    /** The annotation played or recorded now, or null. */
    var audioState: AudioState? = null
        private set

    override fun canPlay(soundAnnotation: SoundAnnotation) = false

    override fun canRecord(soundAnnotation: SoundAnnotation) = canRecordAudio(context)

    override fun enterAudioPlaybackMode(soundAnnotation: SoundAnnotation) {
        if (canPlay(soundAnnotation)) {
            audioState = AudioState(soundAnnotation)
        }
    }

    override fun enterAudioRecordingMode(soundAnnotation: SoundAnnotation) {
        if (canRecord(soundAnnotation)) {
            audioState = AudioState(soundAnnotation, isRecording = true)
        }
    }
}
