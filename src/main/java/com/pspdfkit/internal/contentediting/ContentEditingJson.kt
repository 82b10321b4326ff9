package com.pspdfkit.internal.contentediting

import t6.a_2
import t6.n_2

internal object ContentEditingJson {
    /**
     * Shared by command input encoding and result decoding, so both use the same settings.
     */
    val json: a_2 = n_2.b {
        c(true)
    }
}
