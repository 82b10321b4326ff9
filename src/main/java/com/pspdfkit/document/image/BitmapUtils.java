/*
 * Decodes an image from a content URI into a Bitmap inside a Single that runs on the IO scheduler.
 */
package com.pspdfkit.document.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;

/** Reads images into bitmaps. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Decodes the image at the Uri off the main thread; fails when there is none or it isn't an image. */
    @NonNull
    public static Single<Bitmap> decodeBitmapAsync(@NonNull Context context, @NonNull Uri uri) {
        return Single.fromCallable(() -> {
            // The stream is closed whether decoding succeeds or throws.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // Two cases end as the same IOException: a null stream, and a null result from
                // decodeStream, which means the data isn't an image it can decode.
                final Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("No image at " + uri);
                return bitmap;
            }
        }).subscribeOn(Schedulers.io());
    }
}
