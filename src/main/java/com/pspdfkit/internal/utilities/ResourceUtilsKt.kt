@file:JvmName("ResourceUtilsKt")

package com.pspdfkit.internal.utilities

import android.content.Context

/**
 * Converts a list of resources to list of their names.
 */
internal fun formatResources(resources: List<Int>, context: Context): String {
    // Gives text such as "[icon, title]". An unknown id throws Resources.NotFoundException.
    return resources.map { context.resources.getResourceEntryName(it) }.toString()
}
