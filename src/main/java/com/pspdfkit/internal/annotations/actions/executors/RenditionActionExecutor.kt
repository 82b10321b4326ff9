/*
 * Passes a rendition action to the media player of the page that holds the action's screen
 * annotation. The annotation is looked up asynchronously, and the page layout for its page index
 * is then fetched on the main thread.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.RenditionAction
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class RenditionActionExecutor(
    /** The [DocumentView] on which the [RenditionAction] is to be executed.  */
    private val documentView: DocumentView
) : ActionExecutor<RenditionAction> {

    override fun executeAction(action: RenditionAction, sender: ActionSender?): Boolean {
        val document = documentView.document ?: return false
        action.getScreenAnnotationAsync(document)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { screenAnnotation ->
                    val pageLayout = documentView.getChildWithPageIndex(screenAnnotation.pageIndex)
                    // If the view returns no layout for that page, or the layout has no media
                    // player, the action is dropped without any log.
                    if (pageLayout != null) {
                        val mediaPlayer = pageLayout.mediaPlayer
                        mediaPlayer?.executeRenditionAction(action)
                    }
                },
                {
                    // Every lookup error is logged with this fixed message, and the throwable is
                    // not included.
                    PdfLog.e(
                        "PSPDFKit.ActionResolver",
                        "Trying to execute RenditionAction not pointing to any Screen annotation."
                    )
                }
            )
        return true
    }
}
