/*
 * Pairs a document's data provider with its optional URI and password. A Uri is wrapped in a
 * ContentResolverDataProvider, and a ContentResolverDataProvider passed in directly gives its Uri
 * back. Both constructors therefore fill the same pair of fields.
 */
package com.pspdfkit.document;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.providers.ContentResolverDataProvider;
import com.pspdfkit.document.providers.DataProvider;

/** Where a document is loaded from (a file URI or a data provider), with its password. */
public class DocumentSource {
    @Nullable private final Uri fileUri;
    @NonNull private final DataProvider dataProvider;
    @Nullable private final String password;

    public DocumentSource(@NonNull Uri fileUri) {
        this(fileUri, null);
    }

    public DocumentSource(@NonNull Uri fileUri, @Nullable String password) {
        this.fileUri = fileUri;
        // Reading always goes through a provider, even for a URI, so loaders need only
        // getDataProvider.
        this.dataProvider = new ContentResolverDataProvider(fileUri);
        this.password = password;
    }

    public DocumentSource(@NonNull DataProvider dataProvider) {
        this(dataProvider, null);
    }

    public DocumentSource(@NonNull DataProvider dataProvider, @Nullable String password) {
        // Other provider types have no URI, so getFileUri returns null and isFileSource returns
        // false for them.
        this.fileUri = dataProvider instanceof ContentResolverDataProvider ? ((ContentResolverDataProvider) dataProvider).getUri() : null;
        this.dataProvider = dataProvider;
        this.password = password;
    }

    /** The URI of the document, or null when it comes from a data provider of the app. */
    @Nullable
    public Uri getFileUri() {
        return fileUri;
    }

    @NonNull
    public DataProvider getDataProvider() {
        return dataProvider;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    /** Whether the document is a file on this device, which can be written. */
    public boolean isFileSource() {
        return fileUri != null && "file".equals(fileUri.getScheme());
    }
}
