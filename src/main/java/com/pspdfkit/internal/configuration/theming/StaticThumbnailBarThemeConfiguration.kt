/*
 * Every value is read once, when the object is built, so a later change of theme is not seen by an
 * existing instance.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import com.pspdfkit.R

/** The size of the thumbnails of the thumbnail bar, from the theme's pspdf__thumbnailBarStyle, else the PSPDFKit_ThumbnailBar style. */
internal class StaticThumbnailBarThemeConfiguration(context: Context) {

    /** The width of a thumbnail in pixels, when it doesn't follow the page's aspect ratio. */
    val thumbnailWidth: Int

    /** The height of a thumbnail in pixels. */
    val thumbnailHeight: Int

    /** Whether a thumbnail's width follows its page's aspect ratio at the fixed height. */
    val usePageAspectRatio: Boolean

    init {
        // With no attribute set directly, values come from the style that the theme's attribute
        // points to, else from the default style; the array is only valid until it is recycled.
        val attributes = context.theme.obtainStyledAttributes(
            null, R.styleable.pspdf__ThumbnailBar, R.attr.pspdf__thumbnailBarStyle, R.style.PSPDFKit_ThumbnailBar
        )
        // An attribute missing from both styles falls back to the library's dimension resource,
        // rounded to whole pixels.
        thumbnailWidth = attributes.getDimensionPixelSize(
            R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth, context.resources.getDimensionPixelSize(R.dimen.pspdf__thumbnail_width)
        )
        thumbnailHeight = attributes.getDimensionPixelSize(
            R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight, context.resources.getDimensionPixelSize(R.dimen.pspdf__thumbnail_height)
        )
        // With nothing set, thumbnails follow the page's aspect ratio.
        usePageAspectRatio = attributes.getBoolean(R.styleable.pspdf__ThumbnailBar_pspdf__usePageAspectRatio, true)
        // Recycled only after all three values have been read; the array must not be read after
        // this.
        attributes.recycle()
    }
}
