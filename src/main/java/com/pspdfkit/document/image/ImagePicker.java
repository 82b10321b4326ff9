package com.pspdfkit.document.image;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

/** The images that the user picks. */
public final class ImagePicker {
    private ImagePicker() {
    }

    /**
     * Deletes the image if it is a temporary file of the app (in its cache directory); images of other apps
     * are left. Returns whether it was deleted.
     */
    public static boolean deleteTemporaryFile(@NonNull Context context, @NonNull Uri uri) {
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getPath() == null) return false;
        final File file = new File(uri.getPath());
        final File cacheDir = context.getCacheDir();
        return file.getAbsolutePath().startsWith(cacheDir.getAbsolutePath() + File.separator) && file.delete();
    }
}
