/*
 * Speaks one piece of text through the Android text-to-speech engine and keeps the latest request
 * in a static field. Each speak call first tears down the previous runner, then creates a runner
 * that starts the engine and queues the text once the engine's init callback arrives. When the
 * engine reports the utterance done, an Rx completable completes and the runner stops and shuts
 * down its engine. Calls are expected on the UI thread.
 */
package com.pspdfkit.internal.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pspdfkit.R;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.StringUtils;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;

/**
 * Provides the capability to play a given text using text-to-speech.
 */
public class TextToSpeechProvider {

    /**
     * Holds the runner from the last speak call and is cleared only by cancelSpeechInProgress.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextToSpeechRunner currentTTSRunner = null;

    public static void cancelSpeechInProgress() {
        if (currentTTSRunner != null) {
            TextToSpeechRunner.destroyRunner(currentTTSRunner);
            currentTTSRunner = null;
        }
    }

    @UiThread
    public static void speak(@NonNull Context context, @Nullable String text) {
        // Earlier speech is stopped before a new runner starts, so a null text only silences the
        // current speech.
        cancelSpeechInProgress();
        if (text != null) {
            currentTTSRunner = new TextToSpeechRunner(context, text);
        }
    }

    private static final class TextToSpeechRunner implements TextToSpeech.OnInitListener {

        @NonNull private final Context context;
        @NonNull private final TextToSpeech textToSpeech;

        @Nullable private Disposable textToSpeechDisposable;

        @NonNull private final String text;

        @UiThread
        public TextToSpeechRunner(@NonNull Context context, @NonNull String text) {
            // The runner is kept in a static field and stores the application context rather than
            // the caller's context; the toast in onInit uses it too.
            this.context = context.getApplicationContext();
            this.textToSpeech = new TextToSpeech(this.context, this);
            this.text = StringUtils.removeLineBreaks(text);
        }

        static void destroyRunner(@NonNull TextToSpeechRunner instance) {
            instance.destroy();
        }

        /**
         * Disposes the completion subscription, then stops playback and releases the engine; it
         * runs on cancel and also when the utterance finishes.
         */
        private void destroy() {
            this.textToSpeechDisposable = RxJavaUtils.safelyDispose(textToSpeechDisposable);
            this.textToSpeech.stop();
            this.textToSpeech.shutdown();
        }

        @Override
        @UiThread
        public void onInit(int status) {
            // On init failure a short toast is shown and nothing is spoken.
            if (status == TextToSpeech.ERROR) {
                Toast.makeText(context, R.string.pspdf__tts_not_available, Toast.LENGTH_SHORT).show();
            } else {
                // The speak request runs inside a completable subscribed on the background
                // scheduler, and completion from onDone calls destroy.
                this.textToSpeechDisposable = Completable.create((CompletableEmitter emitter) -> {
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onError(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            emitter.onComplete();
                        }
                    });
                    // QUEUE_FLUSH drops anything already queued on this engine; the fixed
                    // utterance id tags this request in the progress listener callbacks.
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "pspdf_tts_utterance");
                }).subscribeOn(Modules.getThreading().getBackgroundScheduler()).subscribe(this::destroy);
            }
        }
    }
}
