/*
 * Keeps the content-editing page index as a Parcelable by writing it as one int and reading it
 * back.
 */
package com.pspdfkit.internal.contentediting

import android.os.Parcel
import android.os.Parcelable

// This class is used to store the state of the content editing.
internal class ContentEditingState(
    var pageIndex: Int
) : Parcelable {

    /**
     * Reads the single int that writeToParcel wrote, so any added field must be written and read
     * in the same order.
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentEditingState> {
        override fun createFromParcel(parcel: Parcel): ContentEditingState {
            return ContentEditingState(parcel)
        }

        override fun newArray(size: Int): Array<ContentEditingState?> {
            return arrayOfNulls(size)
        }
    }
}
