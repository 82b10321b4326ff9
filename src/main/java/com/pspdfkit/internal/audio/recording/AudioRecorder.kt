package com.pspdfkit.internal.audio.recording

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.pspdfkit.internal.permission.PermissionProvider
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread

/** The number of channels for the recorded audio. */
private const val CHANNEL_COUNT = 1

/** The size of one sample in bits. */
private const val SAMPLE_SIZE = 16

/**
 * Must match SAMPLE_SIZE: 16-bit PCM gives two bytes per sample, so changing one without the other
 * breaks byte and duration calculations.
 */
private const val AUDIO_FORMAT_ENCODING = AudioFormat.ENCODING_PCM_16BIT

/**
 * Mono input, matching CHANNEL_COUNT of 1; switching to stereo needs CHANNEL_COUNT changed too.
 */
private const val AUDIO_FORMAT_CHANNEL =
    AudioFormat.CHANNEL_IN_MONO

/** The duration in ms to wait for the recording thread to finish on release. */
private const val RECORDING_THREAD_JOIN_MS = 5_000L

/** Whether or not it is able to record audio. */
fun canRecordAudio(context: Context): Boolean = PermissionProvider.implementation(context).hasPermissionInManifest(Manifest.permission.RECORD_AUDIO) &&
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)

/**
 * Records from the microphone in the format above, from its creation until [release]; what is recorded while
 * [isPaused] is dropped. Recording ends by itself after [timeLimitMs] ([onTimeLimitReached] is called on the
 * recording thread).
 */
internal class AudioRecorder(val sampleRate: Int, timeLimitMs: Int, private val onTimeLimitReached: () -> Unit) {
    private val bytesPerSecond = sampleRate * CHANNEL_COUNT * SAMPLE_SIZE / 8
    private val maxBytes = bytesPerSecond.toLong() * timeLimitMs / 1000
    private val bufferSize = AudioRecord.getMinBufferSize(sampleRate, AUDIO_FORMAT_CHANNEL, AUDIO_FORMAT_ENCODING)
    private val record = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AUDIO_FORMAT_CHANNEL, AUDIO_FORMAT_ENCODING, bufferSize)
    private val samples = ByteArrayOutputStream()

    init {
        // Throws when the app may not record (the permission not granted).
        try {
            record.startRecording()
        } catch (e: IllegalStateException) {
            record.release()
            throw e
        }
    }

    @Volatile
    private var isReleased = false

    @Volatile
    var isPaused = false

    private val thread = thread(name = "pspdfkit-audio-recording") {
        val buffer = ByteArray(bufferSize)
        while (!isReleased) {
            val read = record.read(buffer, 0, buffer.size)
            if (read < 0) break
            if (isPaused) continue
            val full = synchronized(samples) {
                samples.write(buffer, 0, minOf(read.toLong(), maxBytes - samples.size()).toInt())
                samples.size() >= maxBytes
            }
            if (full) {
                onTimeLimitReached()
                break
            }
        }
    }

    /** The length of what was recorded so far. */
    val durationMs: Int get() = (synchronized(samples) { samples.size() } * 1000L / bytesPerSecond).toInt()

    /** Stops recording; returns the recorded samples (16-bit signed, little-endian, as Android records them). */
    fun release(): ByteArray {
        isReleased = true
        record.stop()
        thread.join(RECORDING_THREAD_JOIN_MS)
        record.release()
        return synchronized(samples) { samples.toByteArray() }
    }
}
