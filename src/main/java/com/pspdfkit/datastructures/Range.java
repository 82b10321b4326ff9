/*
 * Stores a start and a length exactly as given; the end is computed from them, not stored.
 */
package com.pspdfkit.datastructures;

/** A range of positions in a text: where it starts and how many characters it spans. */
public class Range {
    private final int startPosition;
    private final int length;

    public Range(int startPosition, int length) {
        this.startPosition = startPosition;
        this.length = length;
    }

    public int getStartPosition() {
        return startPosition;
    }

    /** The position just after the range. */
    public int getEndPosition() {
        // For example, start 5 and length 3 give 8, so the range covers positions 5, 6 and 7.
        return startPosition + length;
    }

    public int getLength() {
        return length;
    }
}
