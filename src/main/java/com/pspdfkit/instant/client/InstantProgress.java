/*
 * Immutable snapshot of a transfer's progress: a percentage and whether the transfer has ended.
 * The constructor does not check the range, so values outside 0 to 100 are stored as given.
 */
package com.pspdfkit.instant.client;

/** How far a transfer with an Instant server has got. */
public final class InstantProgress {
    private final int currentProgress;
    private final boolean inFinalState;

    /**
     * @param currentProgress Per cent done, 0 to 100.
     * @param inFinalState Whether the transfer has ended.
     */
    public InstantProgress(int currentProgress, boolean inFinalState) {
        this.currentProgress = currentProgress;
        this.inFinalState = inFinalState;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public boolean isInFinalState() {
        return inFinalState;
    }
}
