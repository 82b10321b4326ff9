package com.pspdfkit.internal.views.outline.annotations

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.views.outline.annotations.ListItem.AnnotationListItem
import com.pspdfkit.internal.views.outline.annotations.ListItem.FormListItem
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections
import java.util.EnumSet
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The annotation list manager is responsible for retrieving annotations from the document and storing them in an internal list.
 * Thereby the annotation list provider controls the fetching of annotations and keeps its state and behaviour consistent, when the list of annotations needs
 * to be manipulated or updated.
 */
internal class AnnotationListProvider(
    /** The types of annotations to show in the list. Fill with types to show. */
    var listedAnnotationTypes: EnumSet<AnnotationType>,
    private val adapter: AnnotationRecyclerAdapter,
    private val listener: AnnotationProviderListener,
    private val onEditRecordedListener: OnEditRecordedListener?,
) {

    private var annotationFetchDisposable: Disposable? = null

    /**
     * Indicates whether newly created list items allow reordering.
     */
    var annotationListReorderingEnabled = true

    /** The [PdfConfiguration] used in the current document. */
    var configuration: PdfConfiguration? = null

    /** Currently used instance of [PdfDocument]. */
    var document: InternalPdfDocument? = null

    private val annotations = mutableListOf<ListItem>()

    private fun getAnnotationListItemsForPage(
        document: PdfDocument,
        pageIndex: Int,
    ): Single<MutableList<ListItem>> {
        return document.annotationProvider.getAnnotationsAsync(pageIndex)
            .flatMap { annotations ->
                annotations.reverse()
                Observable.fromIterable(annotations)
            }
            .filter {
                // An annotation is listed only if its type is in listedAnnotationTypes and it is
                // rendered; changing listedAnnotationTypes takes effect on the next refresh.
                listedAnnotationTypes.contains(it.type) &&
                    PresentationUtils.isAnnotationRendered(it)
            }
            .map {
                // A widget with a form element becomes a FormListItem; a widget without one falls
                // back to a plain AnnotationListItem, which removal deletes rather than resets.
                val formElement = (it as? WidgetAnnotation)?.formElement
                if (formElement != null) {
                    // The reordering flag is captured when the item is created; toggling
                    // annotationListReorderingEnabled later does not change items already listed.
                    FormListItem(it, formElement, annotationListReorderingEnabled)
                } else {
                    AnnotationListItem(it, annotationListReorderingEnabled)
                }
            }
            .toList()
    }

    /**
     * Fetches annotations from the current document, if given. List will be cleared and filled with
     * (new) annotations.
     *
     * The fetching will be done on a background thread. The list will be updated on the UI
     * thread. While annotations are fetched for the list, [AnnotationProviderListener.onAnnotationsUpdated]
     * is called with isFetching set to true, and when the asynchronous work is done, with false.
     */
    fun refreshAnnotations() {
        val document = document ?: return

        // Any fetch still running is disposed before the list is cleared, so its late results
        // cannot be appended to the new list.
        annotationFetchDisposable = RxJavaUtils.safelyDispose(annotationFetchDisposable)
        annotations.clear()
        adapter.clearItems()
        adapter.isFetchingAnnotationsInProgress = true
        listener.onAnnotationsUpdated(emptyList(), true)

        if (document.pageCount > MAX_PAGES_TO_CHECK) {
            PdfLog.w("PSPDFKit", "Only loading annotations from first 2000 pages into annotation list.")
        }

        // flatMapSingle may emit pages out of page order, so list items are appended in the order
        // pages finish loading, not by page index. Pages at index 2000 and above are never
        // fetched.
        annotationFetchDisposable = Observable.range(0, min(document.pageCount, MAX_PAGES_TO_CHECK))
            .flatMapSingle { getAnnotationListItemsForPage(document, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                adapter.isFetchingAnnotationsInProgress = false
                listener.onAnnotationsUpdated(annotations, false)
                annotationFetchDisposable = null
            }
            .filter { it.isNotEmpty() }
            .subscribe { list ->
                annotations.addAll(list)
                adapter.addItems(list)
                listener.onAnnotationsUpdated(annotations, true)
            }
    }

    /**
     * Removes all editable annotations from the list and document. Editable form elements are reset
     * instead of being removed from the document.
     */
    fun removeAllItems() {
        val configuration = configuration ?: return
        val editableAnnotationListItems = annotations.filter { it.canBeEdited(configuration) }

        val formsToClear = editableAnnotationListItems
            .filterIsInstance<FormListItem>()
        val annotationsToRemove = editableAnnotationListItems
            .filterIsInstance<AnnotationListItem>()

        // Document edits run off the main thread, while the list and adapter below are updated at
        // once without waiting for them. The removals are grouped into one compound edit so they
        // can be undone as a single step.
        CoroutineScope(Dispatchers.Default).launch {
            // Clear all form elements.
            formsToClear.forEach { clearFormElement(it) }

            document?.annotationProvider?.let { annotationProvider ->
                annotationProvider.createCompoundEditForAction(onEditRecordedListener) {
                    annotationsToRemove.forEach {
                        annotationProvider.removeAnnotationFromPage(it.annotation)
                    }
                }
            }
        }

        // Form items are removed from the list as well, even though their fields are only reset in
        // the document.
        annotations.removeAll(editableAnnotationListItems)
        adapter.setListItems(annotations)
        // isFetching stays true while a fetch is still active, since annotationFetchDisposable is
        // non-null only until completion.
        listener.onAnnotationsUpdated(annotations, annotationFetchDisposable != null)
    }

    private fun clearFormElement(it: FormListItem) {
        it.formElement.formField.reset()
    }

    /**
     * Removes an item from the list and the document.
     *
     * @param item The item to remove.
     */
    fun removeItem(item: ListItem) {
        internalRemove(item)
        adapter.setListItems(annotations)
        listener.onAnnotationsUpdated(annotations, annotationFetchDisposable != null)
    }

    /** Used for internal removal of an item. This will not notify the adapter. */
    private fun internalRemove(item: ListItem) {
        // Items that cannot be edited, or calls made while configuration is null, leave both the
        // list and the document unchanged.
        if (item.canBeEdited(configuration ?: return)) {
            when (item) {
                is AnnotationListItem -> deleteAnnotation(item)
                is FormListItem -> clearFormElement(item)
                else -> return
            }
            annotations.remove(item)
        }
    }

    /**
     * Swaps two ListItems.
     *
     * @param annotation The annotation that should be swapped.
     * @param destinationAnnotation The list item at whose position the annotation should be placed.
     * @param moveDirection The direction in which the annotations will be moved. If you have two
     * annotations A and B and A is at position 0 and want to move it over B, the direction of movement
     * would be +1.
     */
    fun onAnnotationSwap(annotation: ListItem, destinationAnnotation: ListItem, moveDirection: Int) {
        val configuration = configuration ?: return
        // Reordering is rejected with an exception rather than ignored, so callers must check
        // canBeReordered first.
        if (!annotation.canBeReordered(configuration)) {
            throw IllegalStateException("Annotations can't be reordered.")
        }
        if (annotation !is AnnotationListItem && annotation !is FormListItem) {
            throw IllegalStateException("Only list items that are annotations can be swapped.")
        }

        swapZIndex(annotation, destinationAnnotation, moveDirection)
    }

    private fun swapZIndex(fromAnnotation: ListItem, toAnnotation: ListItem, moveDirection: Int) {
        val document = document ?: return

        var fromPosition = annotations.indexOf(fromAnnotation)
        var toPosition = annotations.indexOf(toAnnotation)

        // If we move an annotation in the list, we want to also move it's actual z index.
        val orderedAnnotation = fromAnnotation.annotation
        // The neighbour at toPosition + moveDirection supplies the target z-index, so this index
        // must stay within the list; a swap at either end with a direction pointing outward throws
        // IndexOutOfBoundsException.
        val destinationAnnotationList = annotations[toPosition + moveDirection]
            .annotation

        // Only move the z index if both list items hold an annotation.
        if (orderedAnnotation != null && destinationAnnotationList != null) {
            // The z-index move is fire-and-forget: its result and errors are not observed, and the
            // list reorder below does not wait for it.
            document.annotationProvider
                .getZIndexAsync(destinationAnnotationList)
                .flatMapCompletable { index ->
                    document.annotationProvider.moveAnnotationAsync(
                            orderedAnnotation,
                            index + moveDirection,
                        )
                }
                .subscribe()
        }

        // Move the list item to its new position in the list.
        if (fromPosition < toPosition) {
            // Adjacent swaps shift each item in between by one place, so the moved item ends at
            // toPosition with the relative order of the others kept. For example, moving from 1 to
            // 3 swaps (1,2) and then (2,3).
            while (fromPosition < toPosition) {
                Collections.swap(annotations, fromPosition, ++fromPosition)
            }
        } else if (toPosition + 1 <= fromPosition) {
            // Moving upward works the same way: from 4 to 2 swaps (4,3) and then (3,2).
            while (fromPosition >= toPosition + 1) {
                Collections.swap(annotations, fromPosition, --fromPosition)
            }
        }
    }

    /**
     * Deletes the annotation of the given list item from the currently set document.
     *
     * @param annotationListItem The list item which holds the annotation that needs to be
     * deleted.
     */
    private fun deleteAnnotation(annotationListItem: AnnotationListItem) {
        val annotation = annotationListItem.annotation
        val document = document ?: return
        document.annotationProvider?.removeAnnotationFromPage(annotation)
    }

    /**
     * Stops the current fetching of annotations.
     */
    fun stopAnnotationUpdate() {
        // The running fetch is cancelled before completion, so listeners receive the partial list
        // with isFetching false.
        annotationFetchDisposable = RxJavaUtils.safelyDispose(annotationFetchDisposable)
        listener.onAnnotationsUpdated(annotations, false)
    }

    companion object {
        private const val MAX_PAGES_TO_CHECK = 2_000
    }

    /**
     * Interface definition for a callback to be invoked, when the list of annotations has been updated.
     */
    internal fun interface AnnotationProviderListener {
        /**
         * Indicates that the list of annotation has been updated.
         * @param annotations The currently loaded list of annotations.
         * @param isFetching True if more annotations are coming, false, if the list is fully loaded.
         */
        fun onAnnotationsUpdated(annotations: List<ListItem>, isFetching: Boolean)
    }
}
