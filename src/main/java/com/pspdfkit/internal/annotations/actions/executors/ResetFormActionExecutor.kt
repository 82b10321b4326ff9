/*
 * Resets the form fields that a reset-form action targets. The fields are resolved asynchronously
 * and then passed on the main thread to the document's form provider, together with the action's
 * exclude flag.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.ResetFormAction
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class ResetFormActionExecutor(private val documentView: DocumentView) : ActionExecutor<ResetFormAction> {

    override fun executeAction(action: ResetFormAction, sender: ActionSender?): Boolean {
        // With no document loaded, false is returned and nothing is reset. Otherwise true is
        // returned before the reset happens.
        val document = documentView.document ?: return false
        action.getTargetFormFieldsAsync(document)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { formFields ->
                    document.formProvider.resetFormFields(formFields, action.shouldExcludeFormFields())
                },
                { throwable ->
                    PdfLog.e(
                        "PSPDFKit.ActionResolver",
                        throwable,
                        "Error while resetting form fields."
                    )
                }
            )
        return true
    }
}
