// Stand-in for the native PDF engine, which can't be had: options for reading certificates.
package com.pspdfkit.internal.jni;

public enum NativeX509ParseOptions {
    /** Certificates of certificate authorities are read too; without it they are left out. */
    ALLOWCACERTIFICATES
}
