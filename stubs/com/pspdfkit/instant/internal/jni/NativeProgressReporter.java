// Stand-in for the native PDF engine, which can't be had: a running transfer of the Instant layer.
package com.pspdfkit.instant.internal.jni;

public final class NativeProgressReporter {
    private volatile double currentProgress = 0;
    private volatile boolean finalState = false;
    private volatile boolean cancelled = false;

    /** Stops the transfer; its observer hears of it. */
    public void cancel() {
        cancelled = true;
    }

    /** Per cent done, 0 to 100. */
    public double getCurrentProgress() {
        return currentProgress;
    }

    /** Whether the transfer has ended, however. */
    public boolean isInFinalState() {
        return finalState;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void setCurrentProgress(double currentProgress) {
        this.currentProgress = currentProgress;
    }

    void setInFinalState() {
        finalState = true;
    }
}
