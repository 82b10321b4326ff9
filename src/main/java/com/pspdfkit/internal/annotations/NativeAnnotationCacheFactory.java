/*
 * Static entry point that hands cache creation to NativeAnnotationCache's companion.
 */
package com.pspdfkit.internal.annotations;

public abstract class NativeAnnotationCacheFactory {
    public static NativeAnnotationCache createCache(int maxCapacity) {
        return NativeAnnotationCache.COMPANION.createInstance(maxCapacity);
    }
}
