package com.pspdfkit.internal.documentinfo

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.LocalizationUtils

internal fun DocumentInfoGroup.shouldHideGroup(
    context: Context,
    shouldKeepMetaDataEmptyGroup: Boolean
): Boolean {
    // Only hide the group if all its items are empty
    var isGroupEmpty = true
    for (item in items) {
        // PageBinding is an exception as its empty default value is shown as unknown
        if (item is PageBindingDocumentInfoItem) {
            // Page binding always has a label, so it counts as empty only when it shows the
            // unknown string.
            if (item.getLabelValue(context) != LocalizationUtils.getString(context, R.string.pspdf__page_binding_unknown)
            ) {
                isGroupEmpty = false
                // One non-empty item is enough to keep the group; no need to check the rest.
                break
            }
        } else if (item.getLabelValue(context).isNotEmpty()) {
            isGroupEmpty = false
            break
        }
    }
    // Kept even when empty if the caller asks to keep metadata and this is the content group.
    return isGroupEmpty && !(shouldKeepMetaDataEmptyGroup && type == DocumentInfoGroup.Type.CONTENT)
}

internal fun DocumentInfoItem.shouldHideItem(state: DocumentInfoState): Boolean {
    // Hidden items are still shown in editing mode so they can be filled in.
    return !state.isInEditingMode && isHidden
}

internal fun DocumentInfoGroup.updateDocumentInfoGroupWithThemeIcon(
    documentInfoState: DocumentInfoState,
) {
    // Without a theme configuration the icon given at construction is kept.
    val outlineViewThemeConfiguration = documentInfoState.themeConfiguration ?: return

    // Update the icon from the theme config if it is set
    val newIconResId = when (type) {
        DocumentInfoGroup.Type.CHANGES -> {
            outlineViewThemeConfiguration.documentInfoChangesIcon
        }

        DocumentInfoGroup.Type.SIZE -> {
            outlineViewThemeConfiguration.documentInfoSizeIcon
        }

        else -> {
            // Any other group type, including content, uses the content icon.
            outlineViewThemeConfiguration.documentInfoContentIcon
        }
    }

    // Update the icon from the theme config
    setIconResourceId(newIconResId)
}
