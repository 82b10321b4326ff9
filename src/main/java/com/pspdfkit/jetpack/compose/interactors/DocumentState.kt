/*
 * Holds what is needed to show one PDF (context, URI and configuration) and builds the fragment
 * that displays it while the object is being constructed. A menu configuration is kept in a
 * mutable state flow, and internal code observes it read-only through configurationState.
 * updateConfiguration pushes a fresh menu configuration that carries the fragment's current
 * document. documentConnection starts as a DocumentConnectionImpl, and only code inside the module
 * can replace it.
 */
package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import android.net.Uri
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.jetpack.compose.DocumentConnectionImpl
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Remember this on the desired rendering scope.
 */
@ExperimentalPSPDFKitApi
public class DocumentState(
    public val context: Context,
    public val documentUri: Uri,
    public val configuration: PdfActivityConfiguration
) {
    public var documentConnection: DocumentConnection = DocumentConnectionImpl()
        internal set

    private val configurationStateFlow =
        MutableStateFlow(PdfActivityMenuConfiguration(context, configuration))

    internal val configurationState: StateFlow<PdfActivityMenuConfiguration>
        get() = configurationStateFlow.asStateFlow()

    /**
     * Built once per DocumentState, so a new state object means a new fragment; it relies on the
     * constructor properties already being set.
     */
    internal val fragment: PdfUiFragment = generateFragment()

    private fun generateFragment(): PdfUiFragment {
        return PdfUiFragmentBuilder.fromUri(context, documentUri)
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(configuration)
            .build()
    }

    /**
     * Each call emits a new configuration object instead of changing the existing one, so
     * collectors always receive a new value.
     */
    public suspend fun updateConfiguration() =
        configurationStateFlow.emit(
            PdfActivityMenuConfiguration(context, configuration).apply {
                // Attaches whatever document the fragment holds at the time of the call.
                document = fragment.document
            })
}
