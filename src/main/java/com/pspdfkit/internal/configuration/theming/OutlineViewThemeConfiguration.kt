package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.DrawableRes
import com.pspdfkit.R

/** How the outline view's pages look: here the icons of the document info groups. */
class OutlineViewThemeConfiguration(context: Context) {
    @DrawableRes val documentInfoContentIcon: Int = R.drawable.pspdf__ic_outline

    @DrawableRes val documentInfoChangesIcon: Int = R.drawable.pspdf__ic_info

    @DrawableRes val documentInfoSizeIcon: Int = R.drawable.pspdf__ic_size
}
