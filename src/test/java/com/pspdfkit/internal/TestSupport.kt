package com.pspdfkit.internal

import android.os.Looper
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.internal.model.InternalPdfDocument
import org.robolectric.Shadows.shadowOf

/** A writable document that grants every permission. */
internal class TestDocument(private val uid: String = "doc", private val pageCount: Int = 1) : InternalPdfDocument {
    override fun getUid() = uid
    override fun getPageCount() = pageCount
    override fun hasPermission(permission: DocumentPermissions) = true
    override fun isReadOnly() = false
}

/** Idles the main looper until [done] holds, for work that other threads post to it. */
internal fun idleMainUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
