/*
 * Applies an integer text size to an annotation via PresentationUtils, supplying the page size for
 * the annotation's page index and the fragment's annotation configuration.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting text size on annotations.
 */
internal class TextSizeSetter(private val value: Int, private val factory: AnnotationEditingInspectorFactory) :
        Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // A null document turns the page size argument into null instead of stopping the call.
        return PresentationUtils.setAnnotationTextSize(annotation, value, factory.controller.fragment.document?.getPageSize(annotation.pageIndex), factory.controller.fragment.annotationConfiguration)
    }
}
