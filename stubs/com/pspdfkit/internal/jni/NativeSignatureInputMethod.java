// Stand-in for the native PDF engine, which can't be had: how a signature was drawn.
package com.pspdfkit.internal.jni;

public enum NativeSignatureInputMethod {
    FINGER,
    STYLUS,
    MOUSE
}
