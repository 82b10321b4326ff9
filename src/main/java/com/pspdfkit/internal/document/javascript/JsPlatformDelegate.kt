package com.pspdfkit.internal.document.javascript

/**
 * What a document's scripts ask of the app showing the document: the page, alerts, button icons, web
 * pages, mail and printing. Each answers false (or nothing) unless the app does it.
 */
interface JsPlatformDelegate {
    /** The index of the page shown (`this.pageNum`). */
    fun getPageNumber(): Int? = null

    /** Shows the page (`this.pageNum = n`). */
    fun setPageNumber(pageNumber: Int): Boolean = false

    /** Shows a message (`app.alert`). */
    fun showAlert(title: String, message: String): JsAlertResult = JsAlertResult.CANCEL

    /** Lets the user pick an image for the push button of the field (`field.buttonImportIcon`). */
    fun importButtonIcon(srcPageNum: Int, nSrcFieldObjNum: Int): Boolean = false

    /** Opens the URL (`app.launchURL`). */
    fun launchUrl(url: String): Boolean = false

    /** Mails the document (`this.mailDoc`). */
    fun mailDocument(jsMailParams: JsMailParams): Boolean = false

    /** Prints the document (`this.print`). */
    fun printDocument(jsPrintParams: JsPrintParams): Boolean = false
}
