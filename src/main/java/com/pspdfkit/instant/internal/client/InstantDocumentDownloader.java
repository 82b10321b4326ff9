/*
 * Runs one document download at a time through the native server-document layer and reports it to
 * RxJava subscribers as a Flowable of InstantProgress. Subscribing to downloadDocumentAsync moves
 * a shared state from IDLE to RUNNING, starts the native download with a progress observer bound
 * to that subscriber's emitter, and keeps the returned reporter. The observer's callbacks turn
 * native progress, success, cancellation and errors into onNext, onComplete and onError, and each
 * terminal callback calls finish to clear the native references. Success leaves the downloader
 * FINISHED, after which later calls replay only the final progress; failure or cancellation
 * returns it to IDLE so it can be retried.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantDownloadException;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressObserver;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeProgressReporterResult;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

/** Downloads server-stored documents. */
public final class InstantDocumentDownloader {

    /**
     * Progress emitted on completion and replayed to callers after a successful download: 100 with
     * the final-state flag set.
     */
    public static final InstantProgress PROGRESS_FINAL_STATE = new InstantProgress(100, true);
    private final NativeServerDocumentLayer nativeServerDocument;

    /**
     * Lifecycle of this downloader: IDLE allows a new download, RUNNING makes a second
     * subscription fail, FINISHED short-circuits further calls.
     */
    private enum State {
        IDLE,
        RUNNING,
        FINISHED
    }

    /**
     * Read and written under this object's lock in the subscribe lambda and in finish.
     */
    private State state = State.IDLE;

    /**
     * Held while a download runs so the native observer and reporter stay referenced; both are
     * cleared by finish.
     */
    private @Nullable NativeProgressObserver nativeProgressObserver;
    private @Nullable NativeProgressReporter nativeProgressReporter;

    public InstantDocumentDownloader(@NonNull NativeServerDocumentLayer nativeServerDocument) {
        this.nativeServerDocument = nativeServerDocument;
    }

    @NonNull
    private NativeProgressObserver getProgressObserver(
            @NonNull FlowableEmitter<InstantProgress> observer) {
        // Each callback is bound to one subscriber's emitter, and the terminal callbacks update
        // the state before emitting anything.
        return new NativeProgressObserver() {
            @Override
            public void onSuccess(@NonNull NativeProgressReporter nativeProgressReporter) {
                // Marking FINISHED before completing means a call made in reaction to onComplete
                // already takes the fast path and gets the replayed final state.
                finish(true);
                if (!observer.isCancelled()) {
                    observer.onNext(PROGRESS_FINAL_STATE);
                    observer.onComplete();
                }
            }

            @Override
            public void onCancellation(@NonNull NativeProgressReporter nativeProgressReporter) {
                // Cancellation resets the state to IDLE, so a later subscription can start the
                // download again, and is reported as USER_CANCELLED.
                finish(false);
                if (!observer.isCancelled()) {
                    observer.onError(
                            new InstantDownloadException(
                                    InstantErrorCode.USER_CANCELLED, "Download canceled", null));
                }
            }

            @Override
            public void onError(
                    @NonNull NativeProgressReporter nativeProgressReporter,
                    @NonNull NativeInstantError nativeInstantError) {
                finish(false);
                if (!observer.isCancelled()) {
                    observer.onError(getDownloadException(nativeInstantError));
                }
            }

            @Override
            public void onProgress(@NonNull NativeProgressReporter nativeProgressReporter) {
                // When the subscriber has cancelled, the native download is cancelled instead of
                // emitting further progress.
                if (observer.isCancelled()) {
                    nativeProgressReporter.cancel();
                } else {
                    // The native progress value is narrowed to int by the cast.
                    observer.onNext(
                            new InstantProgress(
                                    (int) nativeProgressReporter.getCurrentProgress(),
                                    nativeProgressReporter.isInFinalState()));
                }
            }
        };
    }

    @NonNull
    public Flowable<InstantProgress> downloadDocumentAsync(@NonNull final InstantJwt jwt) {
        // Fast path: after a successful download no native work is done; subscribers receive only
        // the final state and then completion.
        if (state == State.FINISHED) {
            return Flowable.fromArray(PROGRESS_FINAL_STATE);
        }
        // The lambda runs on each subscription, not when this method is called, so each subscriber
        // starts its own attempt; LATEST keeps only the newest undelivered progress when a
        // subscriber is slow.
        return Flowable.create(
                emitter -> {
                    synchronized (this) {
                        // The check and the switch to RUNNING happen under one lock, so of two
                        // concurrent subscriptions only one starts a download and the other gets
                        // an error.
                        if (state != State.IDLE) {
                            emitter.onError(
                                    new InstantDownloadException("Download is already running."));
                            return;
                        }
                        state = State.RUNNING;
                    }
                    nativeProgressObserver = getProgressObserver(emitter);
                    NativeProgressReporterResult result =
                            nativeServerDocument.downloadDocument(
                                    jwt.getNativeJwt(), nativeProgressObserver);
                    // When the native call reports an error, its code is converted to an
                    // InstantErrorCode and delivered, then finish resets the state to IDLE so the
                    // download can be retried.
                    if (result.isError()) {
                        nativeProgressReporter = null;
                        NativeInstantError nativeError = result.error();
                        InstantErrorCode errorCode =
                                NativeConverters.convertNativeErrorCodeToInstantErrorCode(
                                        nativeError.getCode());
                        emitter.onError(
                                new InstantDownloadException(
                                        errorCode,
                                        "Could not start document download: "
                                                + nativeError.getMessage(),
                                        nativeError.getUnderlyingError()));
                        finish(false);
                    } else {
                        // Kept so the native reporter stays referenced until finish clears it.
                        nativeProgressReporter = result.value();
                    }
                },
                BackpressureStrategy.LATEST);
    }

    /**
     * Does nothing outside RUNNING, so a second terminal callback or a repeated reset changes
     * nothing; success sets FINISHED and any failure sets IDLE.
     */
    private synchronized void finish(boolean isSuccessful) {
        if (state != State.RUNNING) {
            return;
        }
        nativeProgressObserver = null;
        nativeProgressReporter = null;
        state = isSuccessful ? State.FINISHED : State.IDLE;
    }

    /**
     * Maps a native error to an InstantDownloadException, keeping its message and underlying
     * error.
     */
    @NonNull
    private InstantDownloadException getDownloadException(
            @NonNull NativeInstantError nativeInstantError) {
        InstantErrorCode errorCode =
                NativeConverters.convertNativeErrorCodeToInstantErrorCode(
                        nativeInstantError.getCode());
        return new InstantDownloadException(
                errorCode,
                nativeInstantError.getMessage(),
                nativeInstantError.getUnderlyingError());
    }
}
