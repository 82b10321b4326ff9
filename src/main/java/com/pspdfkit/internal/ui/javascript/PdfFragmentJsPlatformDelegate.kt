/*
 * Carries out a PDF's JavaScript requests against a PdfFragment: page navigation, alerts, opening
 * links, mailing the document and importing a push button's icon. Icon import is a chain of steps:
 * an async annotation lookup, an image chooser, then async bitmap decoding. The last two stages
 * run on the main thread. Subscriptions go into one CompositeDisposable that onDestroy disposes.
 * Methods report failure by returning false or CANCEL when the fragment has no context, document
 * or activity.
 */
package com.pspdfkit.internal.ui.javascript

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.view.KeyEvent
import com.pspdfkit.R as ResourceIds
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.document.image.BitmapUtils
import com.pspdfkit.document.image.ImagePicker
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.document.sharing.DocumentSharingManager
import com.pspdfkit.document.sharing.SharingOptions
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder
import com.pspdfkit.internal.document.javascript.JsAlertResult
import com.pspdfkit.internal.document.javascript.JsMailParams
import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Implementation for JavaScript actions performed by [PdfFragment].
 */
internal open class PdfFragmentJsPlatformDelegate(val fragment: PdfFragment) : JsPlatformDelegate {

    /**
     * Holds the annotation lookups and bitmap decodes that are still running. Once disposed, any
     * subscription added later is disposed right away.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set when a push button is chosen for icon import, and cleared whenever the image picker
     * reports a result, an error or a cancel.
     */
    private var importButtonIconWidgetAnnotation: WidgetAnnotation? = null
    private var importButtonIconFormElement: PushButtonFormElement? = null

    private var intentChooserPickerHolder: IntentChooserPickerHolder? = null

    override fun getPageNumber(): Int? = fragment.pageIndex

    override fun setPageNumber(pageNumber: Int): Boolean {
        fragment.setPageIndex(pageNumber, true)
        return true
    }

    override fun showAlert(title: String, message: String): JsAlertResult {
        // A fragment that is not attached has no context, so no dialog is shown.
        val context = fragment.context ?: return JsAlertResult.CANCEL
        val dialogBuilder = android.app.AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                LocalizationUtils.getString(fragment.requireContext(), ResourceIds.string.pspdf__ok)
            ) { dialog, _ -> dialog.dismiss() }
            .setOnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    dialog.dismiss()
                    // Consuming Enter makes it act like the OK button. Other keys return false so
                    // their default handling, such as back, still applies.
                    return@setOnKeyListener true
                }
                false
            }

        dialogBuilder.create().show()
        // The dialog does not block, so OK is returned as soon as it is shown, not when the user
        // answers.
        return JsAlertResult.OK
    }

    override fun importButtonIcon(srcPageNum: Int, nSrcFieldObjNum: Int): Boolean {
        // If the AcroForms feature isn't licensed we can't do anything.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS)) {
            return false
        }

        // The feature check runs first, so without the license neither the document nor the
        // context is touched.
        val document = fragment.document ?: return false
        val context = fragment.context ?: return false

        // The lookup is async, so true below only means the request was accepted. The chooser and
        // the fragment manager are used on the main thread.
        disposables.add(
            document.annotationProvider
                .getAnnotationAsync(srcPageNum, nSrcFieldObjNum)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { annotation ->
                    // NOOP in case of unsupported annotation type
                    if (annotation !is WidgetAnnotation) {
                        // Annotations that are not widgets are ignored without a log entry.
                        return@subscribe
                    }

                    val formElement = annotation.formElement
                    if (formElement !is PushButtonFormElement) {
                        PdfLog.e("PSPDFKit.JavaScript", "Can't import button icon: importButtonIcon action works only on push buttons.")
                        return@subscribe
                    }

                    importButtonIconWidgetAnnotation = annotation
                    importButtonIconFormElement = formElement

                    // A new holder is made on each import, replacing any earlier one.
                    intentChooserPickerHolder = IntentChooserPickerHolder(fragment.parentFragmentManager)

                    intentChooserPickerHolder?.setOnImagePickedListener(
                        getImagePickedListener(context, formElement, annotation)
                    )
                    intentChooserPickerHolder?.startIntentChooser()
                }
        )

        return true
    }

    private fun getImagePickedListener(
        context: Context,
        formElement: PushButtonFormElement,
        widgetAnnotation: WidgetAnnotation
    ): IntentChooserImagePickerFragment.OnImagePickedListener =
        object : IntentChooserImagePickerFragment.OnImagePickedListener {
            override fun onImagePickerUnknownError() {
                finishImportButtonIconAction()
            }

            // The element and annotation come from the listener's captured arguments, so clearing
            // the fields first does not affect the decode.
            override fun onImagePicked(imageUri: Uri) {
                finishImportButtonIconAction()

                // doFinally runs on success, error or disposal, so the temporary file is always
                // removed.
                disposables.add(
                    BitmapUtils.decodeBitmapAsync(context, imageUri)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            // Clean up the temporary image file.
                            ImagePicker.deleteTemporaryFile(context, imageUri)
                        }
                        .subscribe(
                            {
                                formElement.setBitmap(it)
                                // The fragment is notified after the bitmap is set, so the changed
                                // widget is redrawn.
                                fragment.notifyAnnotationHasChanged(widgetAnnotation)
                            },
                            {
                                PdfLog.e("PSPDFKit.JavaScript", it, "Can't import button icon: Bitmap decoding failed.")
                            }
                        )
                )
            }

            override fun onImagePickerCancelled() {
                finishImportButtonIconAction()
            }

            // A declined camera permission leaves the pending fields as they are.
            override fun onCameraPermissionDeclined(doNotAskAgain: Boolean) {}
        }

    private fun finishImportButtonIconAction() {
        importButtonIconFormElement = null
        importButtonIconWidgetAnnotation = null
    }

    override fun launchUrl(url: String): Boolean {
        // The URL is run as a UriAction through the fragment's normal action handling.
        fragment.executeAction(UriAction(url))
        return true
    }

    override fun mailDocument(jsMailParams: JsMailParams): Boolean {
        val document = fragment.document
        val activity = fragment.activity

        if (document == null || activity == null) {
            return false
        }

        // Annotations are flattened into the shared copy, so the recipient sees them as page
        // content and not as editable annotations.
        DocumentSharingManager.shareDocument(
            MailToDocumentSharingController(activity, jsMailParams),
            document,
            SharingOptions(PdfProcessorTask.AnnotationProcessingMode.FLATTEN)
        )

        return true
    }

    fun onResume() {
        // Check if we're licensed to perform AcroForm actions.
        Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS)
    }

    fun onDestroy() {
        // Cancels any pending lookup or decode, so no callback reaches the fragment after it is
        // destroyed.
        disposables.dispose()
    }
}
