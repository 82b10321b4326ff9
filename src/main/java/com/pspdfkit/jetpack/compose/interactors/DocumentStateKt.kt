/*
 * Lets Compose keep a DocumentState across recreation by saving only its URI as a string and its
 * configuration, then rebuilding the state (and with it a new fragment) on restore.
 * rememberDocumentState obtains the state through rememberSaveable, keyed on the URI and the
 * configuration.
 */
@file:JvmName("DocumentStateKt")

package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi

/**
 * The list holds the URI string at index 0 and the configuration at index 1; restore casts in that
 * same order, so both sides must change together. A restored state uses the context passed here,
 * not a saved one.
 */
public fun getDocumentStateSaver(context: Context): Saver<DocumentState, Any> = listSaver<DocumentState, Any>(save = { state ->
    listOf(state.documentUri.toString(), state.configuration)
}, restore = {
    val uri = Uri.parse(it[0] as String)
    val configuration = it[1] as PdfActivityConfiguration

    DocumentState(context, uri, configuration)
})

/**
 * Remember this [DocumentState] on the desired rendering scope.
 * It is possible to react on the document save event with the [DocumentManager.documentListener]'s callbacks
 */
@Composable
@ExperimentalPSPDFKitApi
public fun rememberDocumentState(
    documentUri: Uri,
    configuration: PdfActivityConfiguration = PdfActivityConfiguration.Builder(
        LocalContext.current
    ).build()
): DocumentState {
    val context = LocalContext.current
    // A change to documentUri or configuration discards the remembered state and runs init again,
    // which creates a new fragment.
    return rememberSaveable(
        documentUri,
        configuration,
        saver = getDocumentStateSaver(context),
        init = { DocumentState(context = context, documentUri = documentUri, configuration = configuration) })
}
