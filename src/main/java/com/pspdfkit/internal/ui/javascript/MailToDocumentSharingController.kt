package com.pspdfkit.internal.ui.javascript

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pspdfkit.document.sharing.DocumentSharingController
import com.pspdfkit.internal.document.javascript.JsMailParams

/** Mails the shared document to the recipients a script names, with its subject and message, through a mail app the user picks. */
internal class MailToDocumentSharingController(context: Context, private val jsMailParams: JsMailParams) :
    DocumentSharingController(context) {

    override fun onDocumentPrepared(shareUri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, shareUri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        jsMailParams.to?.let { intent.putExtra(Intent.EXTRA_EMAIL, recipients(it)) }
        jsMailParams.cc?.let { intent.putExtra(Intent.EXTRA_CC, recipients(it)) }
        jsMailParams.bcc?.let { intent.putExtra(Intent.EXTRA_BCC, recipients(it)) }
        jsMailParams.subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        jsMailParams.message?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        context?.startActivity(Intent.createChooser(intent, null))
    }

    /** Acrobat separates recipients by semicolons. */
    private fun recipients(list: String) = list.split(';').map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()
}
