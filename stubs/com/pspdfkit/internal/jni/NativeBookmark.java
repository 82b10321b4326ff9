// Stand-in for the native PDF engine, which can't be had: a bookmark as NativeDocument keeps it in the
// document's catalog.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeBookmark {
    @NonNull private final String uuid;
    @Nullable private final String name;
    private final int pageIndex;
    @Nullable private final Integer sortKey;

    public NativeBookmark(@NonNull String uuid, @Nullable String name, int pageIndex, @Nullable Integer sortKey) {
        this.uuid = uuid;
        this.name = name;
        this.pageIndex = pageIndex;
        this.sortKey = sortKey;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Nullable
    public Integer getSortKey() {
        return sortKey;
    }
}
