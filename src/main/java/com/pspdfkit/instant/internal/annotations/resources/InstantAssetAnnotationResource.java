/*
 * Tracks the download state of one annotation asset and tells listeners of each step. The download
 * side calls onDownloadStarted, then onDownloadFinished or onDownloadFailed. Each of these sets
 * the state before notifying, so a listener that reads getAssetLoadState during the callback sees
 * the new state.
 */
package com.pspdfkit.instant.internal.annotations.resources;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.internal.annotations.resources.AnnotationResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The asset of an annotation of an Instant document (the image of a stamp): the server keeps it apart from
 * the document, and it is downloaded on its own. Its download reports here, from any thread, and the
 * listeners hear of it.
 */
public final class InstantAssetAnnotationResource implements AnnotationResource {

    /**
     * NOT_LOADED until a download starts. LOADED and ERROR are reached only through the two end
     * callbacks, and a later onDownloadStarted moves the state back to DOWNLOADING.
     */
    public enum AssetLoadState { NOT_LOADED, DOWNLOADING, LOADED, ERROR }

    /** Hears how the download of an asset goes; called on the thread of the download. */
    public interface OnAssetLoadedListener {
        void onAssetDownloadStarted(@NonNull InstantAssetAnnotationResource resource);

        void onAssetDownloadFinished(@NonNull InstantAssetAnnotationResource resource);

        void onAssetDownloadFailed(@NonNull InstantAssetAnnotationResource resource, @NonNull InstantException exception);
    }

    /**
     * Copy-on-write lets listeners be added or removed from any thread, even inside a callback,
     * while each notifying loop goes over a snapshot.
     */
    private final List<OnAssetLoadedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a state written on the download thread is seen straight away by readers on
     * other threads.
     */
    private volatile AssetLoadState assetLoadState = AssetLoadState.NOT_LOADED;

    @NonNull
    public AssetLoadState getAssetLoadState() {
        return assetLoadState;
    }

    public boolean isLoaded() {
        return assetLoadState == AssetLoadState.LOADED;
    }

    /** A listener added twice hears of each event once. */
    public void addOnResourceLoadedListener(@NonNull OnAssetLoadedListener listener) {
        // Listeners are matched with equals, so a listener equal to one already added is not added
        // again.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnResourceLoadedListener(@NonNull OnAssetLoadedListener listener) {
        listeners.remove(listener);
    }

    public void onDownloadStarted() {
        assetLoadState = AssetLoadState.DOWNLOADING;
        // A listener removed during this loop may still get this event, because the loop runs over
        // the list as it was when the loop began.
        for (OnAssetLoadedListener listener : listeners) listener.onAssetDownloadStarted(this);
    }

    public void onDownloadFinished() {
        assetLoadState = AssetLoadState.LOADED;
        for (OnAssetLoadedListener listener : listeners) listener.onAssetDownloadFinished(this);
    }

    public void onDownloadFailed(@NonNull InstantException exception) {
        assetLoadState = AssetLoadState.ERROR;
        for (OnAssetLoadedListener listener : listeners) listener.onAssetDownloadFailed(this, exception);
    }
}
