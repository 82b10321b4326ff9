/*
 * Remembers a snapshot state list that is saved and restored through rememberSaveable, so it
 * outlives configuration changes.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.toMutableStateList

@Composable
fun <T : Any> rememberMutableStateListOf(
    vararg elements: T,
    key: String? = null,
): SnapshotStateList<T> {
    // Saving copies the state list into a plain List, and restoring builds a new SnapshotStateList
    // from that List.
    val saver = listSaver<SnapshotStateList<T>, T>(
        save = { stateList ->
            if (stateList.isNotEmpty()) {
                val first = stateList.first()
                // Only the first element is checked, since T is one type for the whole list; an
                // empty list skips the check.
                if (!canBeSaved(first)) {
                    throw IllegalStateException(
                        "${first::class} cannot be saved. By default only types which can be stored " +
                            "in the Bundle class can be saved.",
                    )
                }
            }
            stateList.toList()
        },
        restore = { it.toMutableStateList() },
    )

    // The given elements are used only when nothing was restored; a null key lets rememberSaveable
    // use the call position.
    return rememberSaveable(saver = saver, key = key) {
        elements.asList().toMutableStateList()
    }
}
