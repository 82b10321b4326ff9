/*
 * Shows an image file as a document inside Compose by hosting a fragment built from the image uri.
 * The uri overload derives an image-specific configuration and a document state, then delegates to
 * the state overload. The state overload creates the fragment once per uri and configuration pair
 * and puts a fixed-id container view into the layout. After composition, a launched effect wires
 * the document manager's listeners into the fragment and places it in that container.
 */
package com.pspdfkit.jetpack.compose.views

import android.annotation.SuppressLint
import android.net.Uri
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.pspdfkit.R
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException
import com.pspdfkit.ui.PdfUiFragmentBuilder

@Composable
@Keep
@ExperimentalPSPDFKitApi
fun ImageDocumentView(
    imageUri: Uri,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    val context = LocalContext.current
    // A configuration built from the context alone carries the builder's default settings, which
    // the image loader then adapts.
    val activityConfiguration = PdfActivityConfiguration.Builder(context).build()

    val imageDocumentActivityConfiguration =
        ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(activityConfiguration)
    // The uri and the image configuration go into rememberDocumentState, and the resulting state
    // is passed to the other overload.
    val documentState = rememberDocumentState(imageUri, imageDocumentActivityConfiguration)

    ImageDocumentView(
        documentState = documentState,
        modifier = modifier,
        documentManager = documentManager,
    )
}

@Composable
@SuppressLint("pspdfkit-experimental")
@Keep
@ExperimentalPSPDFKitApi
fun ImageDocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {

    val context = LocalContext.current
    // We need the fragment activity to commit our fragment transactions.
    val activity = when (context) {
        is FragmentActivity -> context
        else -> throw NonFragmentActivityException()
    }

    // Keyed on uri and configuration, so recompositions reuse the same fragment and a new one is
    // built only when either key changes.
    val pdfUiFragment = remember(documentState.documentUri, documentState.configuration) {
        val preparedFragment = PdfUiFragmentBuilder
            .fromImageUri(activity, documentState.documentUri)
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(documentState.configuration)
            .build()

        return@remember preparedFragment
    }

    // The transaction in the effect below finds this container by the same resource id.
    AndroidView(
        factory = { ctx -> FragmentContainerView(ctx).apply { id = R.id.pspdf__compose_fragment_container } },
        modifier = modifier,
    )

    // Keyed on the fragment, so a rebuilt fragment reruns the wiring and replaces the previous
    // one.
    LaunchedEffect(pdfUiFragment) {
        // Connect the fragment to the document manager and state; any failure here is ignored.
        runCatching {
            (pdfUiFragment as ComposePdfFragment).also {
                it.documentListener = documentManager.documentListener
                it.annotationListener = documentManager.annotationListener
                it.uiListener = documentManager.uiListener

                // The state gets the fragment itself as its document connection.
                documentState.documentConnection = it
            }
        }
        // Replace removes any fragment already in the container, and commit schedules the change
        // rather than running it at once.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.pspdf__compose_fragment_container, pdfUiFragment)
            .commit()
    }
}
