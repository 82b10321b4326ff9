/*
 * Reports no PdfFragment, as nothing shows the document yet.
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.ui.PdfFragment

/** The connection of a document state that no DocumentView shows yet. */
internal class DocumentConnectionImpl : DocumentConnection {
    override fun getPdfFragment(): PdfFragment? = null
}
