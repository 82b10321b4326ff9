@file:JvmName("DocumentViewKt")

package com.pspdfkit.jetpack.compose.views

import android.annotation.SuppressLint
import android.net.Uri
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.pspdfkit.R
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException

/**
 * A [DocumentView] displays a [documentUri] and manipulates it according to the provided [documentManager]
 * It is possible to react on the document save event with the [DocumentManager.documentListener]'s callbacks
 * @param documentUri the uri of your PDF document.
 * @param documentManager the connector that handles attaching your [DocumentView]
 * @param modifier a modifier to fit your needs
 */
@Composable
@ExperimentalPSPDFKitApi
@Keep
public fun DocumentView(
    documentUri: Uri,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager()
) {
    // Uses the default configuration built from the current context.
    DocumentView(rememberDocumentState(documentUri), modifier, documentManager)
}

/**
 * A [DocumentView] that can be controlled via its active [DocumentState].
 * It is possible to react on the document save event with the [DocumentManager.documentListener]'s callbacks
 * @param documentState your persisted instance of a [DocumentState]
 * @param documentManager the connector that handles attaching your [DocumentView]
 * @param modifier a modifier to fit your needs
 */
@SuppressLint("pspdfkit-experimental")
@Composable
@ExperimentalPSPDFKitApi
@Keep
public fun DocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager()
) {
    // Fragment transactions need supportFragmentManager, so this only works when the composition's
    // context is a FragmentActivity. Any other context throws.
    val activity =
        LocalContext.current as? FragmentActivity ?: throw NonFragmentActivityException()

    // The document's fragment is hosted inside a FragmentContainerView.
    AndroidView(
        factory = { context ->
            FragmentContainerView(context).apply {
                // This id must match the one passed to replace below. The transaction finds its
                // container by this id.
                id = R.id.pspdf__compose_fragment_container
            }
        },
        modifier = modifier
    )

    // Keyed on the fragment, so listeners are attached and the transaction is committed once per
    // fragment, not on every recomposition. A new documentManager passed with the same fragment is
    // not applied.
    LaunchedEffect(documentState.fragment) {
        // If the fragment is not a ComposePdfFragment, the cast failure is swallowed here. The
        // fragment is still shown, but without listeners and without replacing the connection.
        runCatching {
            (documentState.fragment as ComposePdfFragment).apply {
                documentListener = documentManager.documentListener
                annotationListener = documentManager.annotationListener
                uiListener = documentManager.uiListener

                // The connection is set only after all three listeners are attached.
                documentState.documentConnection = this
            }
        }

        // Put the document's fragment into the container.
        activity.supportFragmentManager
            .beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, documentState.fragment)
            .commit()
    }
}
