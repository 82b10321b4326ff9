/*
 * Treats an annotation as attached once its ID and page index are both non-null.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation

internal fun NativeAnnotation.isAttached(): Boolean {
    return this.annotationId != null && this.pageIndex != null
}
