// Stand-in for the native PDF engine, which can't be had: how a page is rendered.
package com.pspdfkit.internal.jni;

public final class NativePageRenderingConfig {
}
