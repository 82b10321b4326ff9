/*
 * Immutable snapshot tied to one annotation by its page index and object number; every field is
 * final and set once in the constructor, so a changed playback state needs a new instance.
 */
package com.pspdfkit.internal.views.document.media;

/** Where the media of an annotation was in its playback: playing or not, and at which position. */
public final class MediaContentState {
    private final int annotationPageIndex;
    private final int annotationObjNum;
    private final boolean playing;
    private final int offsetMs;

    /**
     * There are no range checks, so a negative index or offset is stored as given.
     */
    public MediaContentState(int annotationPageIndex, int annotationObjNum, boolean playing, int offsetMs) {
        this.annotationPageIndex = annotationPageIndex;
        this.annotationObjNum = annotationObjNum;
        this.playing = playing;
        this.offsetMs = offsetMs;
    }

    public int getAnnotationPageIndex() {
        return annotationPageIndex;
    }

    /** The PDF object number of the annotation. */
    public int getAnnotationObjNum() {
        return annotationObjNum;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The playback position, in milliseconds. */
    public int getOffsetMs() {
        return offsetMs;
    }
}
