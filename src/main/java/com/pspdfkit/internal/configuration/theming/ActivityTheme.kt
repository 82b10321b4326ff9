/*
 * Groups the two toolbar styles, each built from the theme only when first read, then reused.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context

internal class ActivityTheme(val context: Context) {

    val contextualToolbarTheme: ContextualToolbarStyle by lazy { ContextualToolbarStyle(context) }

    val mainToolbarStyle: MainToolbarStyle by lazy { MainToolbarStyle(context) }
}
