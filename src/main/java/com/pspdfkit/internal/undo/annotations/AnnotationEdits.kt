package com.pspdfkit.internal.undo.annotations

import com.pspdfkit.internal.annotations.AnnotationPropertyMap
import com.pspdfkit.internal.undo.Edit

/** A property of the annotation with the object number on the page changed from [oldValue] to [newValue]. */
data class AnnotationPropertyEdit(val pageIndex: Int, val objectNumber: Int, val propertyKey: Int, val oldValue: Any?, val newValue: Any?) : Edit

/** The annotation with the object number moved from z-index [fromZIndex] to [toZIndex] among those of its page. */
data class AnnotationZIndexEdit(val pageIndex: Int, val objectNumber: Int, val fromZIndex: Int, val toZIndex: Int) : Edit

/** An annotation was added to (or removed from) a page; [properties] hold what it was. */
class AnnotationAddRemoveEdit(val pageIndex: Int, val objectNumber: Int, val properties: AnnotationPropertyMap, val added: Boolean) : Edit
