/*
 * Applies a chosen font to an annotation through PresentationUtils, passing the annotation's page
 * size and the fragment's annotation configuration, and returns the utility's own boolean.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting font on annotations.
 */
internal class FontSetter(private val selectedFont: Font, private val factory: AnnotationEditingInspectorFactory) : Lambda<Boolean>(1),
        (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // If the fragment has no document, the page size argument is null.
        return PresentationUtils.setAnnotationFont(
            annotation,
            selectedFont,
            factory.controller.fragment.document?.getPageSize(annotation.pageIndex),
            factory.controller.fragment.annotationConfiguration
        )
    }
}
