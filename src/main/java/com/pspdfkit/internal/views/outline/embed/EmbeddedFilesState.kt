package com.pspdfkit.internal.views.outline.embed

import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration

/**
 * Defaults to an empty list with no theme until a document or theme is applied.
 */
internal data class EmbeddedFilesState(
    // If null is passed, there
    // are no embedded docs.
    val embeddedFiles: List<EmbeddedFile>? = emptyList(),
    val themeConfiguration: OutlineViewThemeConfiguration? = null
)
