/*
 * Gives the SDK a handle to an engine annotation that still works after the cache lets the object
 * go. The holder keeps only the annotation's identifier and its manager, and looks the reference
 * up again when it is asked for.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

/** A handle to an engine annotation kept in a [NativeAnnotationCache]; null once the cache let it go. */
interface NativeAnnotationHolder {
    val nativeAnnotation: NativeAnnotation?
}

/**
 * The getter returns null only when neither the cache nor the manager has the annotation.
 */
internal class NativeAnnotationHolderImpl(
    private val cache: NativeAnnotationCache,
    val nativeAnnotationManager: NativeAnnotationManager,
    nativeAnnotation: NativeAnnotation,
) : NativeAnnotationHolder {
    /**
     * Captured at construction, so the annotation can be found again by identifier once the cache
     * no longer holds the object.
     */
    val nativeAnnotationIdentifier: Long = nativeAnnotation.identifier

    /** The engine annotation; one that the cache let go is looked up again and put back. */
    override val nativeAnnotation: NativeAnnotation?
        get() = cache.getNativeAnnotation(this)
            ?: nativeAnnotationManager.findAnnotation(nativeAnnotationIdentifier)?.also { cache.putNativeAnnotation(it, nativeAnnotationManager) }
}
