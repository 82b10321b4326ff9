// Stand-in for the native PDF engine, which can't be had: the SDK's object that an engine annotation points back to.
package com.pspdfkit.internal.jni;

public abstract class NativePlatformAnnotation {
    /** Asks the SDK to write its pending changes of the annotation to the engine. */
    public abstract void flushProperties();
}
