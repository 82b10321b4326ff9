/*
 * Reacts to a Completable that reorders an annotation's z-index. On subscribe it shows where the
 * annotation sits on its page. On completion it refreshes the reorder buttons and records the
 * edit. On error it only logs.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.utils.PdfLog

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Observer of an annotation z-index reordering.
 */
class ZIndexPickerObserver internal constructor(private val factory: AnnotationEditingInspectorFactory,
                                   private val annotation: Annotation,
                                   private val zIndex: Int,
                                   private val annotationProvider: AnnotationProvider) : CompletableObserver {

    override fun onSubscribe(d: Disposable) {
        factory.controller.showEditedAnnotationPositionOnThePage(annotation.pageIndex)
    }

    override fun onComplete() {
        factory.checkZIndexReorderingButtonsEnabled(annotation)
        // The provider is queried only after completion, so the index passed here is the one the
        // reorder produced, recorded next to the constructor's zIndex.
        factory.controller.recordAnnotationZIndexEdit(annotation, zIndex, annotationProvider.getZIndex(annotation))
    }

    override fun onError(e: Throwable) {
        PdfLog.e("PSPDFKit.Annotations", "Annotation z-index reordering action could not be performed", e)
    }
}
