/*
 * Resolves an annotation's media to a URI on an IO thread, then on the main thread builds and
 * asynchronously prepares a player that renders into the TextureView's surface. All fields are
 * read and written on the main thread. resume, pause, stop and seekTo only record playRequested
 * and pendingSeekMs until the prepared callback can act on them. The surface and the player appear
 * independently, so whichever arrives second joins them. Every change in playback is copied into
 * the MediaContent and sent to the listener.
 */
package com.pspdfkit.internal.views.page;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Plays the media of an annotation over its page with Android's {@link android.media.MediaPlayer},
 * the picture in a {@link TextureView}. A file embedded in the PDF is written to the app's cache
 * first. Play, pause and seek requested before the media is ready apply once it is.
 */
public class MediaView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String LOG_TAG = "PSPDFKit.MediaView";

    /** Hears when the media of a view starts, pauses or stops playing. */
    public interface OnMediaPlaybackChangeListener {
        /**
         * playing is the requested state kept in playRequested, and positionMs comes from
         * getPosition, so before preparation it is the pending seek or 0.
         */
        void onMediaPlaybackChange(@NonNull MediaContent mediaContent, boolean playing, int positionMs);
    }

    @NonNull private final PdfDocument document;
    @NonNull private final TextureView textureView;
    /**
     * Null means no media, and notifyPlaybackChange then reports nothing.
     */
    @Nullable private MediaContent mediaContent;
    /**
     * Created in openMedia, and released and set to null in release.
     */
    @Nullable private android.media.MediaPlayer mediaPlayer;
    /**
     * Exists only between the texture becoming available and its destruction; openMedia attaches
     * it when it already exists.
     */
    @Nullable private Surface surface;
    /**
     * Disposed in release, so a URI resolved for earlier content never reaches openMedia after the
     * content changes.
     */
    @Nullable private Disposable preparationDisposable;
    @Nullable private OnMediaPlaybackChangeListener listener;
    /**
     * MediaPlayer rejects start, pause and seekTo before it is prepared, so every call to them
     * checks this flag first.
     */
    private boolean prepared;
    private boolean playRequested;
    /**
     * -1 means no pending seek; any other value is applied in the prepared callback and then
     * reset.
     */
    private int pendingSeekMs = -1;

    public MediaView(@NonNull Context context, @NonNull PdfDocument document) {
        super(context);
        this.document = document;
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnMediaPlaybackChangeListener(@Nullable OnMediaPlaybackChangeListener listener) {
        this.listener = listener;
    }

    /** Plays this media from now on; null lets go of the media. */
    public void setMediaContent(@Nullable MediaContent mediaContent) {
        // Drops the old player and any resolution still running, and resets the flags, so the new
        // media starts paused at position 0.
        release();
        this.mediaContent = mediaContent;
        if (mediaContent == null) {
            return;
        }
        // Copying the embedded file is disk work, so it runs on the IO scheduler; openMedia
        // touches view fields, so it runs on the main thread. A failure to resolve is only logged,
        // and playback state stays as release left it.
        preparationDisposable = Single.fromCallable(() -> mediaUri(mediaContent))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::openMedia, throwable -> PdfLog.e(LOG_TAG, throwable, "Could not open the media."));
    }

    /** Where the player reads the media: a link's video, or the PDF's file copied to the cache. */
    @NonNull
    private Uri mediaUri(@NonNull MediaContent mediaContent) throws IOException {
        final EmbeddedFile mediaFile = mediaContent.getMediaFile();
        // Media given by URI is played from there, with nothing copied.
        if (mediaFile == null) {
            return mediaContent.getUri();
        }
        final File directory = new File(getContext().getCacheDir(), "pspdfkit-media");
        // An existing directory is accepted as it is; mkdirs is attempted only when it is missing.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Could not make the media cache directory.");
        }
        // File.getName strips any path parts from the embedded name. For example, uid "doc",
        // object number 12 and name "videos/clip.mp4" give "doc-12-clip.mp4", so each annotation
        // gets its own file inside the directory. An older copy is overwritten.
        final File file = new File(directory, document.getUid() + "-" + mediaContent.getAnnotation().getObjectNumber() + "-" + new File(mediaFile.getFileName()).getName());
        try (OutputStream output = new FileOutputStream(file)) {
            mediaFile.writeToStream(output);
        }
        return Uri.fromFile(file);
    }

    private void openMedia(@NonNull Uri uri) throws IOException {
        final android.media.MediaPlayer player = new android.media.MediaPlayer();
        // Stored before anything can throw, so release and the surface callbacks can reach this
        // player.
        mediaPlayer = player;
        player.setDataSource(getContext(), uri);
        // When the texture is not available yet, onSurfaceTextureAvailable attaches the surface
        // later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // The seek comes before start, so playback begins at the requested position.
            if (pendingSeekMs >= 0) {
                player.seekTo(pendingSeekMs);
                pendingSeekMs = -1;
            }
            if (playRequested) {
                player.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            // Playback stopped by itself, so isPlaying now reports false and the listener is told.
            playRequested = false;
            notifyPlaybackChange();
        });
        // prepareAsync returns at once; the flags are acted on only in the prepared listener.
        player.prepareAsync();
    }

    /** Starts or continues playing. */
    public void resume() {
        playRequested = true;
        if (prepared && mediaPlayer != null) {
            mediaPlayer.start();
        }
        notifyPlaybackChange();
    }

    public void pause() {
        playRequested = false;
        if (prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        notifyPlaybackChange();
    }

    /** Stops playing and goes back to the start. */
    public void stop() {
        playRequested = false;
        if (prepared && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
        } else {
            // Not prepared yet: dropping the pending seek makes preparation start at 0, and
            // playRequested is false, so nothing starts.
            pendingSeekMs = -1;
        }
        notifyPlaybackChange();
    }

    /** Moves playback to the position, in milliseconds (a negative one to the start). */
    public void seekTo(int timeMs) {
        final int position = Math.max(0, timeMs);
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        } else {
            // Only the last seek requested before preparation survives.
            pendingSeekMs = position;
        }
    }

    /** The playback position, in milliseconds. */
    public int getPosition() {
        if (prepared && mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        // A pending value of -1 (no seek) reads as 0.
        return Math.max(pendingSeekMs, 0);
    }

    /** Whether the media plays, or is to play once ready. */
    public boolean isPlaying() {
        return playRequested;
    }

    private void notifyPlaybackChange() {
        final MediaContent mediaContent = this.mediaContent;
        if (mediaContent == null) {
            return;
        }
        // The content itself carries the flag, so code that holds only the MediaContent sees it
        // too.
        mediaContent.setPlaying(playRequested);
        if (listener != null) {
            listener.onMediaPlaybackChange(mediaContent, playRequested, getPosition());
        }
    }

    private void release() {
        preparationDisposable = RxJavaUtils.safelyDispose(preparationDisposable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playRequested = false;
        pendingSeekMs = -1;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached before the surface is released, so it never draws into a
            // released surface.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
