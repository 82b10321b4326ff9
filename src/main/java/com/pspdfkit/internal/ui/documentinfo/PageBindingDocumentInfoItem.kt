/*
 * Shows a document's page binding as an info entry that can travel through a Parcel. The context
 * constructor gives the base item a localized title and the binding's toString as value. The
 * Parcel constructor restores the base fields and then the binding, in the order writeToParcel
 * writes them. isHidden and getLabelValue both read currentPageBinding.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.utilities.LocalizationUtils

internal class PageBindingDocumentInfoItem : DocumentInfoItem, Parcelable {

    var currentPageBinding: PageBinding

    constructor(context: Context, currentPageBinding: PageBinding) : super(
        Type.PAGE_BINDING,
        LocalizationUtils.getString(context, R.string.pspdf__page_binding),
        currentPageBinding.toString(),
        true
    ) {
        this.currentPageBinding = currentPageBinding
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The int is an index into PageBinding.values(), so reordering the enum breaks items
        // already parceled, and an out-of-range int throws.
        currentPageBinding = PageBinding.values()[parcel.readInt()]
    }

    /**
     * Only UNKNOWN bindings are hidden.
     */
    override fun isHidden() = currentPageBinding == PageBinding.UNKNOWN

    override fun getLabelValue(context: Context): String {
        // Any binding other than LEFT_EDGE or RIGHT_EDGE, UNKNOWN included, gets the unknown
        // label.
        return when (currentPageBinding) {
            PageBinding.LEFT_EDGE -> LocalizationUtils.getString(context, R.string.pspdf__page_binding_left_edge)
            PageBinding.RIGHT_EDGE -> LocalizationUtils.getString(context, R.string.pspdf__page_binding_right_edge)
            else -> LocalizationUtils.getString(context, R.string.pspdf__page_binding_unknown)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Written after the base fields, so the Parcel constructor must read it after
        // super(parcel).
        parcel.writeInt(currentPageBinding.ordinal)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PageBindingDocumentInfoItem> {
        override fun createFromParcel(parcel: Parcel): PageBindingDocumentInfoItem {
            return PageBindingDocumentInfoItem(parcel)
        }

        override fun newArray(size: Int): Array<PageBindingDocumentInfoItem?> {
            return arrayOfNulls(size)
        }
    }
}
