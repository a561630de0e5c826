/*
 * Accumulates paged editorial feed responses into one state, skipping cursors already accepted and
 * keeping only POST and SHORT items, deduplicated by uid.
 */
package com.example.streamingapp.data.editorial

data class EditorialSocialPageState(
    val items: List<EditorialContent> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = true,
    private val accepted: Set<String?> = emptySet(),
) {
    val loadedPageCount: Int get() = accepted.size

    fun append(cursor: String?, feed: EditorialFeed): EditorialSocialPageState {
        // A repeated cursor, including null, returns this state unchanged.
        if (accepted.contains(cursor)) return this
        if (feed.schemaVersion != 1 || feed.items.any { it.schemaVersion != 1 }) throw UnsupportedEditorialSchema()
        // A blank, repeated or already seen next cursor becomes null, so hasMore turns false and
        // paging stops.
        val next = feed.pagination.nextCursor?.takeIf { it.isNotBlank() && it != cursor && it !in accepted }
        val incoming = feed.items.filter { it.uid.isNotBlank() && it.kind in setOf("POST", "SHORT") }
        return copy(
            items = (items + incoming).distinctBy { it.uid },
            nextCursor = next,
            hasMore = feed.pagination.hasMore && next != null,
            accepted = accepted + cursor,
        )
    }
}
