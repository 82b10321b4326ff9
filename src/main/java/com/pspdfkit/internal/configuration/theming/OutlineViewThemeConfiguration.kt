package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/** How the outline view's pages look: here the colours and icons of the document info page. */
class OutlineViewThemeConfiguration(context: Context) {
    @ColorInt val backgroundColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_white)

    @ColorInt val documentInfoGroupTitleTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__document_info_group_title_text_color)

    @ColorInt val documentInfoGroupIconColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)

    @ColorInt val documentInfoItemTitleTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__document_info_item_title_text_color)

    @ColorInt val documentInfoItemValueTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_text_color)

    @ColorInt val documentInfoItemValueHintTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray)

    @ColorInt val documentInfoFabBackgroundColor: Int = ContextCompat.getColor(context, R.color.pspdf__color)

    @ColorInt val documentInfoFabIconColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_white)

    @DrawableRes val documentInfoFabEditIcon: Int = R.drawable.pspdf__ic_document_info_edit

    @DrawableRes val documentInfoFabDoneIcon: Int = R.drawable.pspdf__ic_done

    @DrawableRes val documentInfoContentIcon: Int = R.drawable.pspdf__ic_outline

    @DrawableRes val documentInfoChangesIcon: Int = R.drawable.pspdf__ic_info

    @DrawableRes val documentInfoSizeIcon: Int = R.drawable.pspdf__ic_size
}
