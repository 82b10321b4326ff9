/*
 * Runs one sound annotation at a time, either playing its stored samples or recording into it.
 * Playback converts the samples to Android's PCM layout, streams them into an AudioTrack from a
 * worker thread, and posts a stop to the main looper at the end. Recording hands off to
 * AudioRecorder until it is stopped or its time limit fires. Every enter call first ends the
 * running mode, and exitActiveAudioMode is the one place that releases the track, resets the state
 * and writes a finished recording into its annotation. The worker thread only compares player and
 * reads the track's head under the track's lock.
 */
package com.pspdfkit.internal.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.audio.recording.AudioRecorder
import com.pspdfkit.internal.audio.recording.canRecordAudio
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.utils.PdfLog
import kotlin.concurrent.thread

/**
 * Plays the sound of a sound annotation (its samples, through an [AudioTrack]) and records into one from the
 * microphone ([AudioRecorder]); one annotation at a time. A recording is stored in its annotation when it ends,
 * written to the document as the licence allows. Recording needs the microphone and the app's RECORD_AUDIO
 * permission.
 */
internal class AudioModeManagerImpl(private val fragment: PdfFragment) : AudioModeManager {
    private val context = fragment.requireContext().applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set together with player or recorder once a mode starts, and cleared on exit, so null means
     * stopped.
     */
    private var annotation: SoundAnnotation? = null
    private var player: AudioTrack? = null
    private var recorder: AudioRecorder? = null

    /** Whether a sound is played or recorded now, or paused. */
    var state = SoundAnnotationState.STOPPED
        private set

    /** The annotation played or recorded now, with the position reached (ms), or null. */
    val audioState: AudioState?
        get() = annotation?.let { annotation ->
            val isRecording = state == SoundAnnotationState.RECORDING || state == SoundAnnotationState.RECORDING_PAUSED
            val isResumed = state == SoundAnnotationState.RECORDING || state == SoundAnnotationState.PLAYING
            // Recording reports the recorder's duration, and playback turns frames played into ms:
            // head position 44100 at 22050 Hz gives 2000. Otherwise the offset is 0.
            val offsetMs = recorder?.durationMs ?: player?.let { (it.playbackHeadPosition * 1000L / it.sampleRate).toInt() } ?: 0
            AudioState(annotation, isRecording, isResumed, offsetMs)
        }

    /** Whether the samples can be played: in an encoding and at a rate (which AudioTrack takes) that Android plays. */
    override fun canPlay(soundAnnotation: SoundAnnotation) = soundAnnotation.audioSamples != null &&
        AudioTrack.getMinBufferSize(soundAnnotation.audioSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0 &&
        soundAnnotation.audioChannels in 1..2 && soundAnnotation.audioBitsPerSample in listOf(8, 16) &&
        soundAnnotation.audioEncoding in listOf("Raw", "Signed")

    override fun canRecord(soundAnnotation: SoundAnnotation) = canRecordAudio(context)

    override fun enterAudioPlaybackMode(soundAnnotation: SoundAnnotation) {
        // Ends any playback or recording first, so a running recording is stored before the new
        // track starts.
        exitActiveAudioMode()
        // Samples that can't be played leave the manager stopped.
        if (!canPlay(soundAnnotation)) return
        val pcm = playablePcm(soundAnnotation)
        val channelMask = if (soundAnnotation.audioChannels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        val encoding = if (soundAnnotation.audioBitsPerSample == 8) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT
        val rate = soundAnnotation.audioSampleRate
        // Stream mode with the smallest buffer the format allows; the worker thread below keeps it
        // fed.
        val track = AudioTrack(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build(),
            AudioFormat.Builder().setSampleRate(rate).setChannelMask(channelMask).setEncoding(encoding).build(),
            AudioTrack.getMinBufferSize(rate, channelMask, encoding), AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE,
        )
        // The fields are set before play and before the thread starts, because the thread checks
        // player to know it is still the current playback.
        annotation = soundAnnotation
        player = track
        state = SoundAnnotationState.PLAYING
        track.play()
        // Example: stereo 16-bit gives 4 bytes per frame, so 88200 bytes written end at head
        // position 22050.
        val bytesPerFrame = soundAnnotation.audioChannels * soundAnnotation.audioBitsPerSample / 8
        thread(name = "pspdfkit-audio-playback") {
            // Writing blocks while the track's buffer is full (or the track is paused); stopping the track ends it.
            var written = 0
            // Ends when all bytes are written or this track is no longer current; a write that
            // returns 0 or an error code also ends it.
            while (written < pcm.size && player === track) {
                val count = track.write(pcm, written, pcm.size - written)
                if (count <= 0) break
                written += count
            }
            // Then the end is awaited: the track has played the last frame written. The track is released on the main thread.
            while (synchronized(track) { player === track && track.playbackHeadPosition < written / bytesPerFrame }) Thread.sleep(10)
            // Only a playback that is still current is ended here; a newer one, or a stop already
            // done, is left alone.
            mainHandler.post { if (player === track) exitActiveAudioMode() }
        }
    }

    override fun enterAudioRecordingMode(soundAnnotation: SoundAnnotation) {
        exitActiveAudioMode()
        if (!canRecord(soundAnnotation)) return
        // Without a configuration the recorder falls back to 22050 Hz and a time limit of 300_000.
        val configuration = fragment.annotationConfiguration.get(AnnotationType.SOUND, SoundAnnotationConfiguration::class.java)
        val newRecorder = try {
            AudioRecorder(configuration?.audioRecordingSampleRate ?: 22050, configuration?.audioRecordingTimeLimit ?: 300_000) {
                // At the time limit the recording ends and is stored.
                mainHandler.post { if (recorder != null && annotation === soundAnnotation) exitActiveAudioMode() }
            }
        } catch (e: IllegalStateException) {
            // The manager stays stopped, since the earlier mode was already ended above.
            PdfLog.e(LOG_TAG, e, "Can't record into $soundAnnotation.")
            return
        }
        annotation = soundAnnotation
        recorder = newRecorder
        state = SoundAnnotationState.RECORDING
    }

    /** Pauses what is played or recorded. */
    fun pause() {
        player?.pause()
        recorder?.isPaused = true
        // Only a running mode becomes paused; a stopped or already paused state stays as it is.
        state = when (state) {
            SoundAnnotationState.PLAYING -> SoundAnnotationState.PLAYING_PAUSED
            SoundAnnotationState.RECORDING -> SoundAnnotationState.RECORDING_PAUSED
            else -> state
        }
    }

    /** Goes on playing or recording after [pause]. */
    fun resume() {
        player?.play()
        recorder?.isPaused = false
        // Only a paused mode goes back to running; any other state stays as it is.
        state = when (state) {
            SoundAnnotationState.PLAYING_PAUSED -> SoundAnnotationState.PLAYING
            SoundAnnotationState.RECORDING_PAUSED -> SoundAnnotationState.RECORDING
            else -> state
        }
    }

    /** Stops playing or recording; a recording is stored in its annotation (16-bit signed mono samples). */
    fun exitActiveAudioMode() {
        // player is cleared before taking the lock, so the playback thread sees the change and
        // stops, and the exit it posts does nothing.
        val track = player
        if (track != null) {
            player = null
            synchronized(track) {
                track.stop()
                track.release()
            }
        }
        val soundAnnotation = annotation
        val stoppedRecorder = recorder
        recorder = null
        annotation = null
        state = SoundAnnotationState.STOPPED
        // Only a recording writes anything; ending playback just resets the fields.
        if (stoppedRecorder != null && soundAnnotation != null) {
            val pcm = stoppedRecorder.release()
            // PDF keeps samples wider than a byte big-endian; Android records them little-endian.
            val samples = ByteArray(pcm.size - pcm.size % 2) { pcm[it xor 1] }
            // Stored as one channel of 16-bit signed samples at the recorder's rate.
            soundAnnotation.setAudio(samples, stoppedRecorder.sampleRate, 1, 16, "Signed")
            try {
                // A licence failure is only logged; the samples stay set on the annotation object.
                soundAnnotation.internal.synchronizeToNativeObjectIfAttached(true)
            } catch (e: InvalidPSPDFKitLicenseException) {
                PdfLog.e(LOG_TAG, e, "Failed to write the recording of $soundAnnotation.")
            }
        }
    }

    /** The annotation's samples as Android plays them: 8-bit unsigned, or 16-bit signed little-endian. */
    private fun playablePcm(soundAnnotation: SoundAnnotation): ByteArray {
        // Called only after canPlay, which has checked that the samples are present.
        val samples = soundAnnotation.audioSamples!!
        val isSigned = soundAnnotation.audioEncoding == "Signed"
        return if (soundAnnotation.audioBitsPerSample == 8) {
            // Signed 8-bit samples get their top bit flipped into Android's unsigned form: -128
            // becomes 0 and 0 becomes 128.
            ByteArray(samples.size) { (samples[it].toInt() xor if (isSigned) 0x80 else 0).toByte() }
        } else {
            // Each big-endian pair is swapped; unsigned samples get their sign bit flipped.
            ByteArray(samples.size - samples.size % 2) { i -> if (i % 2 == 0) samples[i + 1] else (samples[i - 1].toInt() xor if (isSigned) 0 else 0x80).toByte() }
        }
    }

    private companion object {
        const val LOG_TAG = "PSPDFKit.Audio"
    }
}
