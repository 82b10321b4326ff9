/*
 * Builds a sound annotation configuration by recording options in the properties map held by the
 * base builder, then handing that map to SoundAnnotationConfigurationImpl in build. Each setter
 * returns the builder so calls can chain, and build uses whatever has been set by the time it is
 * called.
 */
package com.pspdfkit.internal.annotations.configuration;

import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration;

public final class SoundAnnotationConfigurationBuilder extends AnnotationConfigurationBuilder<SoundAnnotationConfiguration.Builder> implements SoundAnnotationConfiguration.Builder {
    public static final int $stable = 0;

    public SoundAnnotationConfigurationBuilder() {
        super(AnnotationProperty.ANNOTATION_NOTE);
    }

    @Override
    public SoundAnnotationConfiguration.Builder setAudioRecordingSampleRate(int i10) {
        // The int is boxed and stored as given, with no range check in this builder.
        getProperties().put(AnnotationConfigurationKey.AUDIO_RECORDING_SAMPLE_RATE, Integer.valueOf(i10));
        return this;
    }

    @Override
    public SoundAnnotationConfiguration.Builder setAudioRecordingTimeLimit(int i10) {
        getProperties().put(AnnotationConfigurationKey.AUDIO_RECORDING_TIME_LIMIT, Integer.valueOf(i10));
        return this;
    }

    @Override
    public SoundAnnotationConfiguration build() {
        return new SoundAnnotationConfigurationImpl(getProperties());
    }
}
