/*
 * Serves a document's bytes from a file or content Uri by loading the whole content into memory on
 * first use, and writes new content back through the same Uri. Reads, size queries and writes
 * share the cached array and the output stream under the object's lock. Writing takes three steps:
 * startWrite, any number of write calls, then finishWrite, which also drops the cache so that the
 * next read loads the written data.
 */
package com.pspdfkit.document.providers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ApplicationContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** Reads a document from a content or file URI, and writes it. The data is read once and kept until it is written. */
public class ContentResolverDataProvider implements WritableDataProvider {
    @NonNull private final Uri uri;
    /**
     * Null until the first read, and again after finishWrite.
     */
    @Nullable private byte[] data;
    @Nullable private OutputStream output;

    public ContentResolverDataProvider(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    @NonNull
    private synchronized byte[] data() {
        if (data == null) {
            // File Uris are opened directly; any other scheme goes through the app's
            // ContentResolver.
            try (InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getPath()))
                : ApplicationContextProvider.INSTANCE.getApplicationContext().getContentResolver().openInputStream(uri)) {
                // The resolver can return a null stream, which is turned into a read error here.
                if (in == null) throw new IOException("No data at " + uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                data = out.toByteArray();
            } catch (IOException e) {
                // read and getSize declare no checked exception, so a read failure surfaces
                // unchecked.
                throw new UncheckedIOException("Can't read " + uri, e);
            }
        }
        return data;
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        byte[] all = data();
        // Both ends are clamped to the data. With 100 bytes, offset 90 and size 20 yield bytes 90
        // to 99, and an offset of 150 yields an empty array.
        int start = (int) Math.min(offset, all.length);
        int end = (int) Math.min(all.length, start + size);
        byte[] part = new byte[end - start];
        System.arraycopy(all, start, part, 0, part.length);
        return part;
    }

    @Override
    public long getSize() {
        return data().length;
    }

    @NonNull
    @Override
    public String getUid() {
        return uri.toString();
    }

    /** The display name of the file, without its extension. */
    @Nullable
    @Override
    public String getTitle() {
        String name = uri.getLastPathSegment();
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            try (Cursor cursor = ApplicationContextProvider.INSTANCE.getApplicationContext().getContentResolver()
                .query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
            } catch (RuntimeException ignored) {
                // The provider can't tell; the path's last segment is used.
            }
        }
        // Only the last extension is stripped: report.v2.pdf becomes report.v2, and a name without
        // a dot is kept whole.
        return name == null ? null : name.replaceFirst("\\.[^.]*$", "");
    }

    @Override
    public synchronized boolean startWrite() {
        try {
            // Mode "wt" opens the content for writing and truncates it first.
            output = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileOutputStream(new File(uri.getPath()))
                : ApplicationContextProvider.INSTANCE.getApplicationContext().getContentResolver().openOutputStream(uri, "wt");
        } catch (IOException e) {
            // A failure to open leaves no stream and reports false.
            output = null;
        }
        return output != null;
    }

    @Override
    public synchronized boolean write(@NonNull byte[] data) {
        try {
            output.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean finishWrite() {
        try {
            output.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Dropping the cached data makes the next read load what was just written.
            output = null;
            data = null;
        }
    }
}
