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
