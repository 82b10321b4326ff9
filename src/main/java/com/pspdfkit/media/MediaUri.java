/*
 * Wraps a parsed Uri and classifies it as video from its host or file extension,
 * case-insensitively. Parsing never validates, so any string yields an instance.
 */
package com.pspdfkit.media;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** A link target that may be media: a video file or a video site. */
public final class MediaUri {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "3gp", "webm", "mkv", "mov");

    @NonNull private final Uri uri;

    private MediaUri(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public static MediaUri parse(@NonNull String uri) {
        return new MediaUri(Uri.parse(uri));
    }

    /** Whether the target is a video: a file with a video extension, or a YouTube page. */
    public boolean isVideoUri() {
        // A null host, as in a relative path, becomes empty, so only the extension check applies.
        final String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        if (host.endsWith("youtube.com") || host.equals("youtu.be")) {
            return true;
        }
        final String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        final int dot = path.lastIndexOf('.');
        // Uses the text after the last dot of the lowercased path, without query or fragment, so
        // "/clips/Intro.MP4" matches "mp4". A path with no dot gives false.
        return dot >= 0 && VIDEO_EXTENSIONS.contains(path.substring(dot + 1));
    }
}
