/*
 * Reads the document info screen's spacing, text sizes and colors from Android resources once,
 * when the object is built, and exposes them as ready-to-use values. Each dimension comes from
 * getDimension in pixels and goes through pxToDp or pxToSp with the given density. Each color is
 * resolved by ContextCompat.getColor to an ARGB int for the context's theme. Every value is
 * computed in the initialisers, so a change of density or configuration needs a new instance.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.ui.unit.Density
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

/**
 * Open so that subclasses can add values; context and density are only used by the initialisers
 * and are not kept as properties.
 */
internal open class DocumentInfoValues(
    context: Context,
    density: Density,
) {

    val verticalPaddingTop =
        context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_top)
            .pxToDp(density)
    val verticalPaddingBottom =
        context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_bottom)
            .pxToDp(density)
    val horizontalPaddingStart =
        context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_start)
            .pxToDp(density)
    val horizontalPaddingEnd =
        context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_end)
            .pxToDp(density)

    val groupTitleMarginBottom =
        context.resources.getDimension(R.dimen.pspdf__document_info_group_title_margin_bottom)
            .pxToDp(density)

    /**
     * The text sizes below go through pxToSp rather than pxToDp, unlike the spacing values.
     */
    val groupTitleTextSize = context.resources
        .getDimension(R.dimen.pspdf__document_info_group_title_text_size)
        .pxToSp(density)

    val itemTitleTextSize = context.resources
        .getDimension(R.dimen.pspdf__document_info_item_title_text_size)
        .pxToSp(density)

    val itemValueTextSize = context.resources
        .getDimension(R.dimen.pspdf__document_info_item_value_text_size)
        .pxToSp(density)

    /**
     * Colors are plain ints and are not converted with density.
     */
    val groupTitleTextColor = ContextCompat.getColor(
        context,
        R.color.pspdf__document_info_group_title_text_color
    )

    val itemTitleTextColor = ContextCompat.getColor(
        context,
        R.color.pspdf__document_info_item_title_text_color
    )

    val itemValueTextColor = ContextCompat.getColor(
        context,
        R.color.pspdf__document_info_item_value_text_color
    )

    val groupContentMarginStart =
        context.resources.getDimension(R.dimen.pspdf__document_info_group_content_margin_start)
            .pxToDp(density)

    val itemSpacing = context.resources.getDimension(R.dimen.pspdf__document_info_item_spacing)
        .pxToDp(density)

    val groupIconSize = context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_size)
        .pxToDp(density)

    val itemTitleAndValueSpacing =
        context.resources.getDimension(R.dimen.pspdf__document_info_item_title_and_value_spacing)
            .pxToDp(density)

    val groupIconMarginStarting =
        context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_margin_start)
            .pxToDp(density)
}
