/*
 * Runs a scale animation on a view as an RxJava Completable source. Each subscription starts one
 * animation on the view's ViewPropertyAnimator and completes the emitter when that animation ends.
 * Scaling up first resets both scales to zero and makes the view visible, then animates to 1.
 * Scaling down animates from the current scale to 0 and sets the view to GONE at the end.
 * Disposing the subscription cancels the view's animator.
 */
package com.pspdfkit.internal.ui.dialog.rx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

/**
 * Scales a view up from nothing (making it visible first) or down to nothing (hiding it at the end), and
 * completes when the animation ends.
 */
public class ScaleViewOnSubscribe implements CompletableOnSubscribe {

    public enum ScaleType {
        SCALE_UP,
        SCALE_DOWN
    }

    @NonNull private final View view;
    @NonNull private final ScaleType scaleType;
    private final int durationMs;

    public ScaleViewOnSubscribe(@NonNull View view, @NonNull ScaleType scaleType, int durationMs) {
        this.view = view;
        this.scaleType = scaleType;
        this.durationMs = durationMs;
    }

    @Override
    public void subscribe(@NonNull CompletableEmitter emitter) {
        // The scale is 1 for SCALE_UP and 0 for SCALE_DOWN, on both axes.
        final float target = scaleType == ScaleType.SCALE_UP ? 1f : 0f;
        if (scaleType == ScaleType.SCALE_UP) {
            // Starting from zero makes the view grow from nothing, whatever scale it was left at.
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.setVisibility(View.VISIBLE);
        }
        // setListener replaces any listener already on the view's animator, so only this
        // subscription's listener receives the end.
        view.animate().scaleX(target).scaleY(target).setDuration(durationMs).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scaleType == ScaleType.SCALE_DOWN) {
                    view.setVisibility(View.GONE);
                }
                emitter.onComplete();
            }
        });
        emitter.setCancellable(() -> view.animate().cancel());
    }
}
