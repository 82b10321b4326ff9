/*
 * Fixes how sound annotations record, by sample rate and length cap; the values are read from the
 * configuration and set through a chaining builder.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the sound tool: how its recordings are made. */
interface SoundAnnotationConfiguration : AnnotationConfiguration {
    /** The sample rate of recordings in Hz. */
    val audioRecordingSampleRate: Int

    /** The longest recording in milliseconds. */
    val audioRecordingTimeLimit: Int

    interface Builder : AnnotationConfiguration.Builder {
        /**
         * In Hz, the unit of audioRecordingSampleRate; returns this builder so the calls chain.
         */
        fun setAudioRecordingSampleRate(sampleRate: Int): Builder

        /**
         * In milliseconds, the unit of audioRecordingTimeLimit.
         */
        fun setAudioRecordingTimeLimit(timeLimit: Int): Builder

        override fun build(): SoundAnnotationConfiguration
    }
}
