/*
 * Models a page bookmark whose name and sort key are editable; each edit asks the owning provider
 * to write all bookmarks back to the document. The provider link is set when a bookmark is loaded
 * or added and cleared on removal, so edits to a detached bookmark stay in memory.
 */
package com.pspdfkit.bookmarks

import java.util.UUID

/**
 * A bookmark: a named page of the document. Bookmarks sort by their sort key; those without one follow,
 * by page. Changing the name or sort key of a bookmark of a [BookmarkProvider] changes it in the document.
 */
class Bookmark internal constructor(
    /** The bookmark's identifier, kept with it in the document. */
    val uuid: String,
    name: String?,
    /** The page the bookmark points at. */
    val pageIndex: Int,
    sortKey: Int?,
) : Comparable<Bookmark> {

    /** A new bookmark of the page, with the name (or none). */
    constructor(name: String?, pageIndex: Int) : this(UUID.randomUUID().toString(), name, pageIndex, null)

    /** The provider keeping this bookmark, once it is added to one. */
    internal var provider: BookmarkProvider? = null

    /**
     * Setting it, even to the same value, triggers a full write through the provider.
     */
    var name: String? = name
        set(value) {
            field = value
            provider?.onBookmarkChanged()
        }

    /** The bookmark's place among the others, or null when it has none. */
    var sortKey: Int? = sortKey
        set(value) {
            field = value
            provider?.onBookmarkChanged()
        }

    /**
     * Not tied to equality: two different bookmarks on one page without sort keys compare as 0.
     */
    override fun compareTo(other: Bookmark): Int = ORDER.compare(this, other)

    private companion object {
        // Bookmarks with a sort key come first (false sorts before true), then by key, then by
        // page; e.g. keys 2, 1 and none give the order 1, 2, none, and bookmarks without keys
        // order by page.
        val ORDER = compareBy<Bookmark>({ it.sortKey == null }, { it.sortKey }, { it.pageIndex })
    }
}
