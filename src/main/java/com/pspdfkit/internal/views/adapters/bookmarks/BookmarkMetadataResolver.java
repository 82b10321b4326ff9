package com.pspdfkit.internal.views.adapters.bookmarks;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

/** What the bookmark list shows of a bookmark's page: its label, its text and a thumbnail. */
public interface BookmarkMetadataResolver {

    /** The label of the bookmark's page, or null when the page has none. */
    @Nullable
    String getPageLabel(@NonNull Bookmark bookmark);

    /** The page's text if it was read already, else null. */
    @Nullable
    String getCachedPageText(@NonNull Bookmark bookmark);

    /** Reads the page's text. */
    @NonNull
    Maybe<String> getPageText(@NonNull Bookmark bookmark);

    /** Identifies how thumbnails are rendered; rows render their thumbnail anew when it changes. */
    int getRenderConfigurationId();

    /** Renders the page into a bitmap that fits the size, keeping the page's aspect ratio. */
    @NonNull
    Single<Bitmap> getPageThumbnail(@NonNull Bookmark bookmark, @NonNull Size size);
}
