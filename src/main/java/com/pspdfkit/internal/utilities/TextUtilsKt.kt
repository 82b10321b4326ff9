/*
 * Shows text in a TextView, cutting anything longer than 20 characters down to its first 17 plus
 * an ellipsis.
 */
@file:JvmName("TextUtilsKt")

package com.pspdfkit.internal.utilities

import android.widget.TextView

private const val DEFAULT_TEXT_LENGTH_LIMIT: Int = 20

internal fun TextView.setTextWithFixedLength(text: String?) {
    if (text!!.length > DEFAULT_TEXT_LENGTH_LIMIT) {
        // 17 characters plus 3 dots keep the result at exactly 20.
        val shortedText = text.substring(0, 17) + "..."
        this.text = shortedText
    } else {
        this.text = text
    }
}
