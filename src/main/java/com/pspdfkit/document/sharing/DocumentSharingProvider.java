/*
 * Content provider that serves read-only copies from the sharing directory in the app's cache to
 * other apps. A Uri names a file by its last path segment, and getFile resolves it against the
 * directory and refuses anything else. query, getType and openFile answer from that file, while
 * insert, delete and update always throw.
 */
package com.pspdfkit.document.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives other apps read access to the shared copies of documents, which {@link DocumentSharingManager}
 * writes into the app's cache; its authority is {@code <package>.pdf.share}.
 */
public class DocumentSharingProvider extends ContentProvider {
    private static final String SHARING_DIRECTORY = "pspdfkit-sharing";

    /** The directory of the shared copies. */
    @NonNull
    static File getSharingDirectory(@NonNull Context context) {
        return new File(context.getCacheDir(), SHARING_DIRECTORY);
    }

    /** The Uri through which other apps read the shared copy. */
    @NonNull
    static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        // Only the file name goes into the path, so only files directly in the sharing directory
        // can be addressed.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".pdf.share").appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The shared copy that the Uri names; only files of the sharing directory are given out. */
    @NonNull
    private File getFile(@NonNull Uri uri) throws FileNotFoundException {
        final File directory = getSharingDirectory(getContext());
        final String name = uri.getLastPathSegment();
        final File file = new File(directory, name == null ? "" : name);
        try {
            // Comparing canonical paths refuses a name that resolves outside the directory, such
            // as "..", and isFile refuses directories and missing files.
            if (name == null || !file.getCanonicalFile().getParentFile().equals(directory.getCanonicalFile()) || !file.isFile()) {
                throw new FileNotFoundException("No shared document at " + uri);
            }
        } catch (IOException e) {
            // A path that can't be resolved counts as missing too.
            throw new FileNotFoundException("No shared document at " + uri);
        }
        return file;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        final File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            // Unknown Uris get a null cursor instead of an exception.
            return null;
        }
        final List<String> columns = new ArrayList<>();
        final List<Object> values = new ArrayList<>();
        // Without a projection, both the display name and the size are returned; requested columns
        // other than these two are dropped rather than answered with null.
        for (String column : projection == null ? new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE} : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns.add(column);
                values.add(file.getName());
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns.add(column);
                values.add(file.length());
            }
        }
        // The single row holds the values in the order of the kept columns.
        final MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
        cursor.addRow(values.toArray());
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Copies of embedded files are shared too: their type comes from their name.
        final String type = URLConnection.guessContentTypeFromName(String.valueOf(uri.getLastPathSegment()));
        // A name whose extension maps to no known type gets the PDF type.
        return type != null ? type : DocumentSharingManager.MIME_TYPE;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // The requested mode is ignored, and the file is always opened read-only.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The provider only serves files, so every change is refused.
        throw new UnsupportedOperationException("Shared documents can only be read.");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared documents can only be read.");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared documents can only be read.");
    }
}
