/*
 * Collects the look of the outline view in one object built from a context. The document info
 * colours and icons come straight from fixed resources. The background, text and annotation bar
 * colours and the annotation list icons are read from styled attributes in init, each with its own
 * fallback. All values are fixed once construction ends.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/** How the outline view's pages look: colours and icons of the lists, and the icons of the document info groups. */
class OutlineViewThemeConfiguration(context: Context) {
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

    /**
     * Assigned in init from the styled attributes, like every val declared below it.
     */
    @ColorInt val backgroundColor: Int

    @ColorInt val defaultTextColor: Int

    @ColorInt val annotationsBarBackgroundColor: Int

    @ColorInt val annotationsBarIconColor: Int

    @DrawableRes val annotationsEditIcon: Int

    @DrawableRes val annotationsDoneIcon: Int

    @DrawableRes val annotationsDeleteIcon: Int

    @ColorInt val annotationsDeleteIconColor: Int

    @DrawableRes val annotationsDragHandleIcon: Int

    @ColorInt val annotationsDragHandleIconColor: Int

    /**
     * The property initializers above run before this block, in declaration order; every themed
     * val must be assigned here before the block ends.
     */
    init {
        // From the theme's pspdf__outlineViewStyle, else the PSPDFKit_OutlineView style.
        val attributes = context.theme.obtainStyledAttributes(
            null, R.styleable.pspdf__OutlineView, R.attr.pspdf__outlineViewStyle, R.style.PSPDFKit_OutlineView
        )
        // The given colour is used only when neither the style chain nor the theme itself sets the
        // attribute.
        backgroundColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        defaultTextColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__defaultTextColor, ContextCompat.getColor(context, R.color.pspdf__color_black)
        )
        annotationsBarBackgroundColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsBarBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
        )
        annotationsBarIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsBarIconColor, ContextCompat.getColor(context, R.color.pspdf__color)
        )
        // getResourceId falls back the same way; the result is only an id, and no drawable is
        // loaded here.
        annotationsEditIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsEditIcon, R.drawable.pspdf__ic_edit)
        annotationsDoneIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsDoneIcon, R.drawable.pspdf__ic_done)
        annotationsDeleteIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIcon, R.drawable.pspdf__ic_delete)
        annotationsDeleteIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIconColor, ContextCompat.getColor(context, R.color.pspdf__color_error)
        )
        annotationsDragHandleIcon =
            attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIcon, R.drawable.pspdf__ic_drag_handle)
        annotationsDragHandleIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIconColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
        )
        // Must come after the last read, because a recycled TypedArray can no longer be read;
        // recycling hands it back for reuse.
        attributes.recycle()
    }
}
