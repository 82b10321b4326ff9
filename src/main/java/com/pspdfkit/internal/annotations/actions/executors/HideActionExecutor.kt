/*
 * Shows or hides the annotations that a hide action targets. The targets are resolved
 * asynchronously and their flags are updated on the main thread. The document view is then told
 * which annotations changed.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class HideActionExecutor(private val documentView: DocumentView) : ActionExecutor<HideAction> {

    override fun executeAction(action: HideAction, sender: ActionSender?): Boolean {
        // With no document loaded, the action is not handled and false is returned.
        val document = documentView.document ?: return false
        action.getAnnotationsAsync(document)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { annotations ->
                    for (annotation in annotations) {
                        val flags = annotation.flags
                        // INVISIBLE and NOVIEW are cleared in both branches, so afterwards only
                        // HIDDEN decides visibility. For example, an annotation with NOVIEW set
                        // becomes visible when shouldHide() is false.
                        flags.remove(AnnotationFlags.INVISIBLE)
                        flags.remove(AnnotationFlags.NOVIEW)
                        if (action.shouldHide()) {
                            flags.add(AnnotationFlags.HIDDEN)
                        } else {
                            flags.remove(AnnotationFlags.HIDDEN)
                        }
                        annotation.flags = flags
                    }
                    documentView.notifyAnnotationsHaveChanged(annotations)
                },
                { throwable -> PdfLog.e("PSPDFKit.ActionResolver", throwable, "Error while executing hide action.") }
            )
        return true
    }
}
