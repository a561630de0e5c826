/*
 * Collects SHORT items with non-blank uids across cursor pages, deduplicated by uid, and records
 * each requested cursor so a page is never appended twice.
 */
package com.example.streamingapp.data.editorial



data class EditorialShortPageState(
    val items: List<EditorialContent> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = true,
    private val acceptedCursors: Set<String?> = emptySet(),
) {
    /**
     * Needs the first (null-cursor) page first. With 10 items, page 7 onward triggers loading,
     * since lastIndex 9 minus 2 is 7.
     */
    fun needsNextPage(currentPage: Int): Boolean = null in acceptedCursors && hasMore && (items.isEmpty() || currentPage >= items.lastIndex - 2)

    fun append(requestedCursor: String?, feed: EditorialFeed): EditorialShortPageState {
        if (feed.schemaVersion != 1 || feed.items.any { it.schemaVersion != 1 }) throw UnsupportedEditorialSchema()
        if (requestedCursor in acceptedCursors) return this
        // A blank or already-seen cursor becomes null, which also sets hasMore false, so a
        // repeating cursor ends paging.
        val cursor = feed.pagination.nextCursor?.takeIf { it.isNotBlank() }?.takeUnless { it == requestedCursor || it in acceptedCursors }
        val accepted = feed.items.filter { it.uid.isNotBlank() && it.kind == "SHORT" }
        return copy(items = (items + accepted).distinctBy { it.uid }, nextCursor = cursor, hasMore = feed.pagination.hasMore && cursor != null, acceptedCursors = acceptedCursors + requestedCursor)
    }
}

/*
 * Helpers for a page of short editorial items. They rebuild the page state from a fresh feed,
 * restore a saved focus uid, and accept a focused item only if it is a SHORT of the wanted kind.
 */
fun refreshedEditorialShorts(
    feed: EditorialFeed,
    verifiedCurrent: EditorialContent?,
): EditorialShortPageState {
    // A verified current SHORT is put first so it survives a refresh; copies in feed.items are not
    // removed here.
    val replacement = feed.copy(items = listOfNotNull(verifiedCurrent?.takeIf { it.kind == "SHORT" }) + feed.items)
    return EditorialShortPageState().append(null, replacement)
}

/**
 * The saved list must be exactly [identity, kind, uid]. Otherwise initialUid is used, but only
 * when kind is blank. Blank uids give null.
 */
fun restoredEditorialShortUid(saved: List<String>, identity: String, kind: String, initialUid: String): String? =
    saved.takeIf { it.size == 3 && it[0] == identity && it[1] == kind }?.getOrNull(2)
        ?.ifBlank { null }
        ?: initialUid.takeIf { kind.isBlank() }?.ifBlank { null }

/**
 * Searches the feed first, then the detail item. A blank kind accepts any shortKind.
 */
fun verifiedEditorialShortFocus(
    feed: EditorialFeed,
    uid: String?,
    kind: String,
    detail: EditorialContent?,
): EditorialContent? =
    (feed.items.firstOrNull { it.uid == uid } ?: detail?.takeIf { it.uid == uid })
        ?.takeIf { it.kind == "SHORT" && (kind.isBlank() || it.shortKind == kind) }
