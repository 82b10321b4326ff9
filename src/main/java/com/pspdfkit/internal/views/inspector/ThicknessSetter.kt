/*
 * Sets an annotation's line thickness to an integer value via PresentationUtils and returns the
 * utility's boolean result.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting line thickness on annotations.
 */
internal class ThicknessSetter(private val value: Int, private val factory: AnnotationEditingInspectorFactory) :
        Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // The page size comes from the fragment's document for the annotation's page, or is null
        // when that document is null, and is passed with the fragment's annotation configuration.
        return PresentationUtils.setAnnotationThickness(
            annotation,
            value,
            factory.controller.fragment.document?.getPageSize(annotation.pageIndex),
            factory.controller.fragment.annotationConfiguration
        )
    }
}
