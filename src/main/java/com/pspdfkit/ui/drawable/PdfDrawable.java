package com.pspdfkit.ui.drawable;

import android.graphics.drawable.Drawable;

/** A drawable that an app draws over a page, in the page's coordinates. */
public abstract class PdfDrawable extends Drawable {
}
