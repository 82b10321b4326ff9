package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Waits until every annotation view added to it shows its annotation. */
public class AnnotationViewsReadyDetector {
    @NonNull private final List<AnnotationView<?>> pendingViews = new ArrayList<>();
    @Nullable private OnAllViewsReadyListener listener;

    /** Waits for the view too. */
    public void add(@NonNull AnnotationView<?> annotationView) {
        pendingViews.add(annotationView);
        annotationView.addOnReadyForDisplayCallback(readyView -> {
            pendingViews.remove(readyView);
            notifyIfAllReady();
        });
    }

    /** Calls the listener once all views are ready; at once when they already are. */
    public void onceAllViewsReady(@NonNull OnAllViewsReadyListener listener) {
        this.listener = listener;
        notifyIfAllReady();
    }

    private void notifyIfAllReady() {
        final OnAllViewsReadyListener listener = this.listener;
        if (listener != null && pendingViews.isEmpty()) {
            this.listener = null;
            listener.onAllViewsReady();
        }
    }

    /** Hears when all views of a detector are ready. */
    public interface OnAllViewsReadyListener {
        void onAllViewsReady();
    }
}
