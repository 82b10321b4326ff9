/*
 * Represents a sound annotation, placed by page index and bounding box or wrapped from engine
 * properties. The sample bytes and their format (rate, channels, bit depth, encoding) are separate
 * entries in the property map. setAudio writes all five together so they stay consistent, and each
 * getter reads one back with its own fallback. The annotation cannot be resized.
 */
package com.pspdfkit.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/** A sound on the page, shown as an icon. */
public class SoundAnnotation extends Annotation {
    public SoundAnnotation(int pageIndex, @NonNull RectF boundingBox) {
        super(pageIndex);
        setBoundingBox(boundingBox);
    }

    /** An annotation with the given properties, as the engine holds them. */
    public SoundAnnotation(@NonNull AnnotationPropertyMap properties) {
        super(properties);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SOUND;
    }

    /** The samples of the sound as the PDF holds them (big-endian when wider than 8 bits), or null when it holds none. */
    @Nullable
    public byte[] getAudioSamples() {
        // The bytes are read by their type from the map.
        return getProperties().get(SOUND_SAMPLES, byte[].class);
    }

    /** The samples per second. */
    public int getAudioSampleRate() {
        // Gives 0 when no rate is stored, so a rate of 0 means no format has been set.
        return getProperties().getInteger(SOUND_SAMPLE_RATE, 0);
    }

    public int getAudioChannels() {
        // Falls back to one channel when none is stored.
        return getProperties().getInteger(SOUND_CHANNELS, 1);
    }

    public int getAudioBitsPerSample() {
        // Falls back to 8 bits. With 16 bits and 2 channels, one frame is 16 / 8 × 2 = 4 bytes of
        // the sample array.
        return getProperties().getInteger(SOUND_BITS, 8);
    }

    /** How the samples are encoded, as PDF names it: Raw (unsigned), Signed, muLaw or ALaw. */
    @NonNull
    public String getAudioEncoding() {
        // Falls back to "Raw" when no encoding is stored.
        return getProperties().getString(SOUND_ENCODING, "Raw");
    }

    /** Gives the annotation a sound: its samples as {@link #getAudioSamples()} describes them, and their format. */
    public void setAudio(@NonNull byte[] samples, int sampleRate, int channels, int bitsPerSample, @NonNull String encoding) {
        // Every call writes all five entries, so the getters never pair new samples with an older
        // format. To change one value, the caller passes the others again.
        getProperties().put(SOUND_SAMPLES, samples);
        getProperties().put(SOUND_SAMPLE_RATE, sampleRate);
        getProperties().put(SOUND_CHANNELS, channels);
        getProperties().put(SOUND_BITS, bitsPerSample);
        getProperties().put(SOUND_ENCODING, encoding);
    }

    @Override
    public boolean isResizable() {
        return false;
    }
}
