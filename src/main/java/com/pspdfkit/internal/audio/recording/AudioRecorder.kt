package com.pspdfkit.internal.audio.recording

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import com.pspdfkit.internal.permission.PermissionProvider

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
