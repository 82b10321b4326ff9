package com.pspdfkit.jetpack.compose.interactors

import com.pspdfkit.ui.PdfFragment

/** What a DocumentView of a [DocumentState] shows, to act on it: the fragment with its document. */
public interface DocumentConnection {
    /** The fragment that shows the document, or null while none is shown. */
    public fun getPdfFragment(): PdfFragment?

    /** Hides the system bars while the document is shown (immersive mode) or shows them again; nothing while none is shown. */
    public fun setImmersiveMode(enabled: Boolean) {}
}
