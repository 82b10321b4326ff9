package com.pspdfkit.document.javascript

/** The JavaScript of a document: while it is enabled, the scripts of its form fields run. */
class JavaScriptProvider {
    @Volatile
    var isJavaScriptEnabled: Boolean = true
}
