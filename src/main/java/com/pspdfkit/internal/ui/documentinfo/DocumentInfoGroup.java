package com.pspdfkit.internal.ui.documentinfo;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.List;

/** A titled group of the document info view's items, shown with an icon. */
public class DocumentInfoGroup {
    public enum Type {
        CONTENT,
        CHANGES,
        SIZE
    }

    @NonNull private final Type type;
    @NonNull private final String title;
    @DrawableRes private int iconResourceId;
    @NonNull private final List<DocumentInfoItem> items;

    public DocumentInfoGroup(@NonNull Type type, @NonNull String title, @DrawableRes int iconResourceId, @NonNull List<DocumentInfoItem> items) {
        this.type = type;
        this.title = title;
        this.iconResourceId = iconResourceId;
        this.items = items;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @DrawableRes
    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(@DrawableRes int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    @NonNull
    public List<DocumentInfoItem> getItems() {
        return items;
    }
}
