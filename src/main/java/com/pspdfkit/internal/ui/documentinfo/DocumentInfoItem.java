package com.pspdfkit.internal.ui.documentinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/** A titled value of the document info view, such as the title or the author, which may be editable. */
public class DocumentInfoItem implements Parcelable {
    public enum Type {
        TITLE,
        AUTHOR,
        SUBJECT,
        KEYWORDS,
        PAGE_BINDING,
        CREATION_DATE,
        MODIFICATION_DATE,
        CREATOR,
        PRODUCER,
        NUMBER_OF_PAGES,
        FILE_SIZE
    }

    @NonNull private final Type type;
    @NonNull private final String labelTitle;
    @NonNull private String labelValue;
    private final boolean editable;

    public DocumentInfoItem(@NonNull Type type, @NonNull String labelTitle, @NonNull String labelValue, boolean editable) {
        this.type = type;
        this.labelTitle = labelTitle;
        this.labelValue = labelValue;
        this.editable = editable;
    }

    protected DocumentInfoItem(@NonNull Parcel parcel) {
        this.type = Type.values()[parcel.readInt()];
        this.labelTitle = parcel.readString();
        this.labelValue = parcel.readString();
        this.editable = parcel.readInt() != 0;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @NonNull
    public String getLabelTitle() {
        return labelTitle;
    }

    /** The value as shown. */
    @NonNull
    public String getLabelValue(@NonNull Context context) {
        return labelValue;
    }

    /** Sets the value, as the user edits it. */
    public void setLabelValue(@NonNull String labelValue) {
        this.labelValue = labelValue;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Whether the item is left out of the view outside editing mode: it has no value. */
    public boolean isHidden() {
        return TextUtils.isEmpty(labelValue);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(type.ordinal());
        parcel.writeString(labelTitle);
        parcel.writeString(labelValue);
        parcel.writeInt(editable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocumentInfoItem> CREATOR = new Creator<DocumentInfoItem>() {
        @Override
        public DocumentInfoItem createFromParcel(Parcel parcel) {
            return new DocumentInfoItem(parcel);
        }

        @Override
        public DocumentInfoItem[] newArray(int size) {
            return new DocumentInfoItem[size];
        }
    };
}
