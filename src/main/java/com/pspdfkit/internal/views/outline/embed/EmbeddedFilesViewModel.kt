/*
 * Holds the embedded-files state in one mutable state flow and exposes only a read-only view of it
 * to collectors. The theme and the file list are written separately, and each write copies the
 * current state so the other field is kept.
 */
package com.pspdfkit.internal.views.outline.embed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class EmbeddedFilesViewModel : ViewModel() {

    private val _state = MutableStateFlow(EmbeddedFilesState())

    val state = _state.asStateFlow()

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration?) {
        _state.update {
            it.copy(
                themeConfiguration = themeConfiguration
            )
        }
    }

    fun getEmbeddedFiles(embeddedFilesProvider: EmbeddedFilesProvider?, includeFileAnnotations: Boolean) {
        // The coroutine is tied to the view model's lifetime rather than to any single view.
        viewModelScope.launch {
            // With no provider this is null, which replaces the default empty list in the state.
            val embeddedFiles = embeddedFilesProvider?.getEmbeddedFiles(includeFileAnnotations)
            _state.update {
                it.copy(
                    embeddedFiles = embeddedFiles
                )
            }
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Ignores modelClass and always builds this view model, so the factory must only be
            // used to request EmbeddedFilesViewModel.
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return EmbeddedFilesViewModel() as T
            }
        }
    }
}
