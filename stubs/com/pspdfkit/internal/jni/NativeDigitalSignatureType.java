// Stand-in for the native PDF engine, which can't be had: the kinds of digital signature.
package com.pspdfkit.internal.jni;

public enum NativeDigitalSignatureType {
    /** A CMS signature over signed attributes (ETSI.CAdES.detached). */
    CADES,
    /** A PKCS#7 signature over the document itself (adbe.pkcs7.detached). */
    BASIC
}
