// Stand-in for the native PDF engine, which can't be had: the annotations of a document.
package com.pspdfkit.internal.jni;

public final class NativeAnnotationManager {
}
