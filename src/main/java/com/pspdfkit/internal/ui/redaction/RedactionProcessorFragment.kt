/*
 * Runs a PDF redaction in a headless, retained fragment and then hands the result to the hosting
 * PdfUi. The companion object adds the fragment with a document and an optional target URI.
 * onCreate then either saves the current document with redactions applied or writes a redacted
 * copy to the URI, on the IO scheduler. Each outcome waits on hasPdfUiSubject until a PdfUi is
 * attached. It then swaps in the reopened document, opens the new file as a visible tab, or shows
 * an error, and finally removes the fragment.
 */
package com.pspdfkit.internal.ui.redaction

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.DocumentDescriptor
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfUi
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.FileNotFoundException

/**
 * This fragment handles the actual redaction operation on top of the hosting [PdfUi].
 *
 * After redaction is finished, the [DocumentCoordinator] of the [PdfUi] displays either the new
 * document, or the old one with updated content, depending on [targetUri].
 *
 * This fragment will be retained across lifecycle events.
 */
internal class RedactionProcessorFragment : Fragment() {

    // Emits whether a PdfUi is currently available to receive the redacted document.
    private val hasPdfUiSubject = BehaviorSubject.create<Boolean>()
    /**
     * Set in onStart to the hosting PdfActivity or its PdfUiFragment, and cleared in onStop, so
     * results only reach a started UI.
     */
    private var currentPdfUi: PdfUi? = null

    /**
     * Needed for the error dialog; it is null while the fragment is stopped.
     */
    private var hostingActivity: Activity? = null
    /**
     * Set by showRedactionFragment before the fragment is committed, so onCreate sees it;
     * removeFromActivity clears it.
     */
    private var document: InternalPdfDocument? = null
    /**
     * When null, redaction overwrites the current document; otherwise a redacted copy is written
     * to this URI.
     */
    private var targetUri: Uri? = null
    /**
     * Shown from onCreateView and dismissed by removeFromActivity, except after an error, when it
     * stays to show the failure message.
     */
    private val progressDialog = DocumentEditorProgressDialog()

    /**
     * Saves with the default options plus applyRedactions, then reopens the document from the same
     * sources so the UI gets an instance with the redacted content. Success goes to reopenDocument
     * and any failure goes to showErrorDialog.
     */
    private fun performRedactionInCurrentDocument(document: InternalPdfDocument) {
        document.getDefaultDocumentSaveOptions(false).apply {
            setApplyRedactions(true)
        }.let { documentSaveOptions ->
            document.saveAsync(documentSaveOptions)
                .flatMap { _ ->
                    PdfDocumentLoader.openDocumentsAsync(requireContext(), document.getDocumentSources())
                }
                .flatMap { newDocument ->
                    // Drop cached page bitmaps so the redacted content gets rendered.
                    Modules
                        .getBitmapCache()
                        .invalidateForDocument(newDocument)
                        .andThen(Single.just(newDocument))
                }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { newDocument ->
                        reopenDocument(newDocument as InternalPdfDocument)
                    },
                    { error ->
                        PdfLog.w("PSPDFKit.Redaction", error, "Document couldn't be redacted.")
                        showErrorDialog()
                    },
                )
        }
    }

    /**
     * Opens the URI for writing ("w") and streams a processor task that applies redactions from
     * the source document, leaving the source unchanged. A FileNotFoundException becomes an error
     * Completable, so it reaches the same error handler as processing failures.
     */
    private fun performRedactionToNewFile(document: PdfDocument, uri: Uri) {
        Completable
            .defer {
                val outputStream = try {
                    requireContext().contentResolver.openOutputStream(uri, "w")
                } catch (ex: FileNotFoundException) {
                    return@defer Completable.error(ex)
                }

                // The task starts from the whole document and only adds redaction application.
                val newDocumentProcessorTask = PdfProcessorTask
                    .fromDocument(document)
                    .applyRedactions()

                if (outputStream != null) {
                    // The processor emits progress values; lastOrError waits for the final one and
                    // ignoreElement reduces it to completion or failure.
                    PdfProcessor
                        .processDocumentAsync(newDocumentProcessorTask, outputStream)
                        .lastOrError()
                        .ignoreElement()
                } else {
                    null
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // Runs on the IO thread; showDocumentInNewTab moves the UI work to the main
                    // thread.
                    showDocumentInNewTab(document, uri)
                },
                { error ->
                    PdfLog.w("PSPDFKit.Redaction", error, "Document couldn't be redacted.")
                    showErrorDialog()
                },
            )
    }

    /**
     * Clears the document and URI so onStart treats this instance as finished and removes it,
     * should it start again.
     */
    private fun removeFromActivity(dismissDialog: Boolean = true) {
        document = null
        targetUri = null

        if (isAdded) {
            // It's possible that the fragment is already removed.
            // Calling commit() when the fragment is detached will result in an exception.
            parentFragmentManager
                .beginTransaction()
                .remove(this)
                .commit()
        }
        // Error paths pass false so the progress dialog can go on showing the failure message
        // after the fragment is gone.
        if (dismissDialog) {
            progressDialog.dismiss()
        }
    }

    /**
     * hasPdfUiSubject replays its latest value, so filter plus firstElement completes at once if a
     * UI is attached. Otherwise it waits until onStart pushes true, which lets a result that
     * arrives during a configuration change be delivered later.
     */
    private fun reopenDocument(document: InternalPdfDocument) {
        // Waits until a PdfUi is available before reopening the document in it.
        hasPdfUiSubject
            .filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { hasPdfUi ->
                    currentPdfUi?.let { pdfUi ->
                        if (hasPdfUi) {
                            // The page index is read before swapping and written back afterwards
                            // so the reader stays on the page where the redaction was applied.
                            val currentPageIndex = pdfUi.pageIndex
                            pdfUi.documentCoordinator.setDocument(
                                DocumentDescriptor.fromDocument(document),
                            )
                            pdfUi.pageIndex = currentPageIndex
                        }
                    }
                    // Runs whether or not a PdfUi was still present, so the fragment and dialog
                    // never outlive the operation.
                    removeFromActivity()
                },
                { error ->
                    PdfLog.w("PSPDFKit.Redaction", error, "Document couldn't be redacted.")
                    showErrorDialog()
                },
                { removeFromActivity() },
            )
    }

    /**
     * Uses the same wait-for-UI pattern as reopenDocument, but adds the written file as an extra
     * document and makes it the visible one.
     */
    private fun showDocumentInNewTab(document: PdfDocument, uri: Uri) {
        hasPdfUiSubject
            .filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { hasPdfUi ->
                    currentPdfUi?.let { pdfUi ->
                        if (hasPdfUi) {
                            val documentSource = document.getDocumentSource()
                            // Reuses the source document's password for the new file.
                            DocumentDescriptor.fromUri(uri, documentSource.password).let { newDocument ->
                                pdfUi.documentCoordinator.addDocument(newDocument)
                                pdfUi.documentCoordinator.setVisibleDocument(newDocument)
                            }
                        }
                    }
                    removeFromActivity()
                },
                { error ->
                    PdfLog.w("PSPDFKit.Redaction", error, "Document couldn't be redacted.")
                    showErrorDialog()
                },
                { removeFromActivity() },
            )
    }

    /**
     * Also waits for an attached UI, because the dialog needs hostingActivity, which is only set
     * between onStart and onStop.
     */
    private fun showErrorDialog() {
        hasPdfUiSubject
            .filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { hasPdfUi ->
                    currentPdfUi?.let { pdfUi ->
                        val activity = hostingActivity
                        // hasPdfUi is always true here because of the filter, but the activity may
                        // still be null.
                        if (hasPdfUi && activity != null) {
                            progressDialog.showErrorDialog(activity, R.string.pspdf__redaction_apply_dialog_failed)
                        }
                    }
                    removeFromActivity(false)
                },
                { removeFromActivity() },
                { removeFromActivity() },
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a retained instance, the fields and running subscriptions survive configuration
        // changes and onCreate is not called again, so the redaction is started once.
        retainInstance = true

        // If no document was handed over, there is nothing to redact and the fragment removes
        // itself immediately.
        document?.run {
            val uriCopy = targetUri
            if (uriCopy != null) {
                performRedactionToNewFile(this, uriCopy)
            } else {
                performRedactionInCurrentDocument(this)
            }
        } ?: removeFromActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Shown whenever a view is created, so the progress dialog reappears after the activity is
        // recreated.
        progressDialog.showIndeterminateProgressDialog(requireContext(), R.string.pspdf__redaction_redacting)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        (context as FragmentActivity).let { attachedActivity ->
            hostingActivity = attachedActivity
            // A PdfActivity is itself the PdfUi; otherwise the first PdfUiFragment in the
            // activity's fragment manager is used.
            if (attachedActivity is PdfActivity) {
                currentPdfUi = attachedActivity
                // Releases any result that is waiting in reopenDocument, showDocumentInNewTab or
                // showErrorDialog.
                hasPdfUiSubject.onNext(true)
            }
            // If the hosting activity isn't a PdfActivity, use its PdfUiFragment.
            if (currentPdfUi == null) {
                currentPdfUi = attachedActivity.supportFragmentManager.fragments.first {
                    it is PdfUiFragment
                } as PdfUiFragment
                hasPdfUiSubject.onNext(true)
            }
        }

        // After removeFromActivity has cleared the document, an instance that starts again removes
        // itself instead of waiting.
        if (document == null) {
            removeFromActivity()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pushing false makes later result waits block until the next onStart, instead of using a
        // UI reference that was just cleared.
        hasPdfUiSubject.onNext(false)
        currentPdfUi = null
        hostingActivity = null
    }

    companion object {

        /**
         * Used both as the tag when adding the fragment and to find an ongoing redaction.
         */
        private const val FRAGMENT_TAG = "RedactionProcessorFragment"

        private fun isRedactionOngoing(activity: AppCompatActivity): Boolean {
            return activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) != null
        }

        private fun showRedactionFragment(
            activity: AppCompatActivity,
            document: InternalPdfDocument,
            uri: Uri? = null,
        ) {
            // Only one redaction per activity: a second request is dropped while a fragment with
            // this tag is still attached.
            if (isRedactionOngoing(activity)) {
                return
            }

            // The fields are set before the transaction is committed so that onCreate finds them
            // when the fragment is created.
            RedactionProcessorFragment().apply {
                this.document = document
                targetUri = uri
            }.let { fragment ->
                activity.supportFragmentManager
                    .beginTransaction()
                    .add(fragment, FRAGMENT_TAG)
                    .commit()
            }
        }

        /**
         * Triggers the redaction by saving the document with redactions applied.
         *
         * Shows a progress dialog while saving.
         *
         * @param activity the host activity
         */
        fun showForOverwritingDocument(activity: AppCompatActivity, document: InternalPdfDocument) {
            // Passes no URI, so onCreate takes the in-place save path.
            showRedactionFragment(activity, document)
        }

        /**
         * Triggers the redaction by showing the [DocumentEditorProgressDialog] and creates a new
         * PDF at [targetUri] with redactions applied from [document].
         *
         * @param activity the host activity
         * @param targetUri the destination URI for saving the created document
         */
        fun showForRedactingToNewDocument(activity: AppCompatActivity, document: InternalPdfDocument, targetUri: Uri) {
            // A non-null URI selects performRedactionToNewFile in onCreate.
            showRedactionFragment(activity, document, targetUri)
        }
    }
}
