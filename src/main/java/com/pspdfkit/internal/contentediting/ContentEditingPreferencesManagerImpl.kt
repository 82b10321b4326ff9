package com.pspdfkit.internal.contentediting

import android.content.Context

/** The content-editing preferences of the fragment; none are kept yet beyond the defaults of the content editor. */
class ContentEditingPreferencesManagerImpl(@Suppress("UNUSED_PARAMETER") context: Context)
