/*
 * Gives every special-mode controller access to the fragment it works in.
 */
package com.pspdfkit.ui.special_mode.controller.base

import com.pspdfkit.ui.PdfFragment

/** A controller of a special mode (creating, editing) of a [PdfFragment]. */
interface FragmentSpecialModeController {
    val fragment: PdfFragment
}
