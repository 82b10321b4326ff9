package com.pspdfkit.internal.audio

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.annotations.ParceledAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Maybe

/**
 * State of audio playback or recording.
 *
 * @property annotation [SoundAnnotation] being recorded or played.
 * @property isRecording true if recording, false otherwise.
 * @property isResumed true if resumed, false otherwise.
 * @property offsetMs The offset in milliseconds at which the playback will resume.
 */
internal class AudioState : Parcelable {

    /**
     * The annotation is kept in parceled form so the state can be parcelled, and it is resolved
     * against a document later.
     */
    private val annotation: ParceledAnnotation
    val isRecording: Boolean
    val isResumed: Boolean
    val offsetMs: Int

    /**
     * Creates a new AudioState.
     *
     * @param annotation [SoundAnnotation] being recorded or played.
     * @param isRecording true if recording, false otherwise.
     * @param isResumed true if resumed, false otherwise.
     * @param offsetMs The offset in milliseconds at which the playback will resume.
     */
    internal constructor(
        annotation: SoundAnnotation,
        isRecording: Boolean = false,
        isResumed: Boolean = false,
        offsetMs: Int = 0
    ) {
        this.annotation = ParceledAnnotation(annotation)
        this.isRecording = isRecording
        this.isResumed = isResumed
        this.offsetMs = offsetMs
    }

    /**
     * Get the [SoundAnnotation] being recorded or played.
     *
     * @param document Document used to resolve annotation data.
     * @return Maybe with annotation. Maybe will be empty if the resolved annotation is not a sound annotation.
     */
    fun getAnnotationAsync(document: InternalPdfDocument): Maybe<SoundAnnotation> {
        // The result is empty when the resolved annotation is not a sound annotation, so callers
        // must handle an empty Maybe.
        return annotation.getAnnotation(document)
            .filter { it.type == AnnotationType.SOUND }
            .cast(SoundAnnotation::class.java)
    }

    /** Parcel implementation. */
    private constructor(`in`: Parcel) {
        // The non-null assertion throws if the parcel holds no annotation.
        annotation = `in`.readParcelable(
            ParceledAnnotation::class.java.classLoader,
            ParceledAnnotation::class.java
        )!!
        // Read order must match writeToParcel exactly: isResumed, then isRecording, then offsetMs.
        // This differs from the constructor's parameter order.
        isResumed = `in`.readByte().toInt() != 0
        isRecording = `in`.readByte().toInt() != 0
        offsetMs = `in`.readInt()
    }

    /** Parcelable implementation. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(annotation, 0)
        // isResumed is written before isRecording; keep this in step with the parcel constructor.
        dest.writeByte((if (isResumed) 1 else 0).toByte())
        dest.writeByte((if (isRecording) 1 else 0).toByte())
        dest.writeInt(offsetMs)
    }

    /**
     * No file descriptors are written, so zero is returned.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR for Parcelable lookup.
     */
    companion object CREATOR : Parcelable.Creator<AudioState> {
        override fun createFromParcel(parcel: Parcel): AudioState {
            return AudioState(parcel)
        }

        override fun newArray(size: Int): Array<AudioState?> {
            return arrayOfNulls(size)
        }
    }
}
