/*
 * Immutable snapshot of the document info screen: its read-only flag, groups, editing mode,
 * optional theme and whether the last save failed, each with a default.
 */
package com.pspdfkit.internal.documentinfo

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup

internal data class DocumentInfoState(
    val isReadOnly: Boolean = true,
    val list: List<DocumentInfoGroup> = emptyList(),
    val isInEditingMode: Boolean = false,
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
    val savedFailed: Boolean = false
)
