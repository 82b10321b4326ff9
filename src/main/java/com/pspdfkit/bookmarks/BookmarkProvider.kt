/*
 * Mirrors the document's bookmarks in a list and writes the whole list back to the native document
 * after every add, remove or bookmark edit. The list loads lazily on first use, and each loaded
 * bookmark gets this provider as owner so that its setters can trigger writes. The public methods
 * and onBookmarkChanged all lock on the provider, so writes don't interleave.
 */
package com.pspdfkit.bookmarks

import com.pspdfkit.internal.jni.NativeBookmark
import com.pspdfkit.internal.jni.NativeDocument

/** The bookmarks of a document, kept in the document: they are written with it when it is saved. */
class BookmarkProvider internal constructor(private val nativeDocument: NativeDocument) {

    private val bookmarkList: MutableList<Bookmark> by lazy {
        // Loading links each bookmark to this provider, so edits made before any add are written
        // too.
        nativeDocument.bookmarks.map { Bookmark(it.uuid, it.name, it.pageIndex, it.sortKey).also { bookmark -> bookmark.provider = this } }
            .toMutableList()
    }

    /** A new list of the document's bookmarks, in the order they were added. */
    @Synchronized
    fun getBookmarks(): MutableList<Bookmark> = bookmarkList.toMutableList()

    /** Adds the bookmark to the document; false if it is there already. */
    @Synchronized
    fun addBookmark(bookmark: Bookmark): Boolean {
        // Identity is the uuid, so another object with the same uuid is rejected.
        if (bookmarkList.any { it.uuid == bookmark.uuid }) return false
        bookmarkList.add(bookmark)
        bookmark.provider = this
        // The write follows the link, so the document holds the new list before true is returned.
        write()
        return true
    }

    /** Removes the bookmark from the document; false if it isn't there. */
    @Synchronized
    fun removeBookmark(bookmark: Bookmark): Boolean {
        if (!bookmarkList.removeAll { it.uuid == bookmark.uuid }) return false
        bookmark.provider = null
        write()
        return true
    }

    @Synchronized
    internal fun onBookmarkChanged() = write()

    /**
     * Runs while a lock on the provider is held, since only the synchronized methods call it.
     */
    private fun write() {
        // Replaces the document's whole set each time, in list order, rather than changing one
        // entry.
        nativeDocument.setBookmarks(bookmarkList.map { NativeBookmark(it.uuid, it.name, it.pageIndex, it.sortKey) })
    }
}
