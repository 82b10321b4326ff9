package com.pspdfkit.internal.views.contentediting

import android.text.SpannableStringBuilder

/** Text that already went through the content editor, so the edit text takes it as it is. */
internal class ContentSpannableStringBuilder(text: CharSequence, start: Int = 0, end: Int = text.length) :
    SpannableStringBuilder(text, start, end)
