// Stand-in for the native PDF engine, which can't be had: an annotation held by the engine.
package com.pspdfkit.internal.jni;

import java.util.concurrent.atomic.AtomicLong;

public final class NativeAnnotation {
    private static final AtomicLong NEXT_IDENTIFIER = new AtomicLong(1);

    private final long identifier = NEXT_IDENTIFIER.getAndIncrement();

    /** Unique among the engine annotations of the process. */
    public long getIdentifier() {
        return identifier;
    }
}
