/*
 * Attaches a Java Annotation to its native annotation through a WeakReference, so native code can
 * reach the Java object without keeping it alive. A static counter tracks holders that have not
 * yet been finalized. Once that count reaches 10,000, setPlatformAnnotation silently attaches
 * nothing.
 */
package com.pspdfkit.internal.annotations;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativePlatformAnnotation;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformAnnotationHolder extends NativePlatformAnnotation {
    final static int PLATFORM_ANNOTATION_INSTANCE_LIMIT = 10_000;

    public static void setPlatformAnnotation(final Annotation annotation, final NativeAnnotation nativeAnnotation) {
        if (canCreateMoreInstances()) {
            nativeAnnotation.setPlatformAnnotation(new PlatformAnnotationHolder(annotation));
        }
    }

    final static AtomicInteger instanceCount = new AtomicInteger();

    private static boolean canCreateMoreInstances() {
        return instanceCount.get() < PLATFORM_ANNOTATION_INSTANCE_LIMIT;
    }

    private final WeakReference<Annotation> weakRef;

    /**
     * The counter rises here and falls in finalize when a holder is collected.
     */
    private PlatformAnnotationHolder(final Annotation annotation) {
        this.weakRef = new WeakReference<>(annotation);
        instanceCount.incrementAndGet();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        instanceCount.decrementAndGet();
    }

    @Override
    public void flushProperties() {
        // Nothing to flush here.
    }

    public Annotation getAnnotation() {
        return getAnnotation(Annotation.class);
    }

    public <T extends Annotation> T getAnnotation(final Class<T> type) {
        final Annotation jAnnotation = weakRef.get();
        // This returns null when the annotation has been collected or is not of the requested
        // type, because isInstance(null) is false.
        if (type.isInstance(jAnnotation)) {
            return type.cast(jAnnotation);
        }

        return null;
    }
}
