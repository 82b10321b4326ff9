/*
 * Declares a cache of native annotations and their managers. putNativeAnnotation returns a holder
 * that later serves as the key to fetch or remove an entry. Companion.createInstance builds the
 * implementation with the given size.
 */
package com.pspdfkit.internal.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationManager;

public interface NativeAnnotationCache {
    /**
     * COMPANION exposes the single Companion instance, so caches can be created through the
     * interface.
     */
    Companion COMPANION = Companion.INSTANCE;

    NativeAnnotation getNativeAnnotation(NativeAnnotationHolder holder);

    NativeAnnotationHolder putNativeAnnotation(
            @NonNull NativeAnnotation annotation,
            @NonNull NativeAnnotationManager nativeAnnotationManager
    );

    void removeNativeAnnotation(@NonNull NativeAnnotationHolder holder);

    void clear();

    int getSize();

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {}

        public final NativeAnnotationCache createInstance(int size) {
            return new NativeAnnotationCacheImpl(size);
        }
    }
}
