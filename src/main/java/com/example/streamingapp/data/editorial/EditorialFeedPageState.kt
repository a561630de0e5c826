/*
 * Builds one growing list from successive editorial pages. Each append checks the schema, ignores
 * cursors it has already merged, filters and de-duplicates items, and merges or replaces the
 * section. A null cursor is recorded like any other, so only the first null-cursor page is merged.
 */
package com.example.streamingapp.data.editorial

data class EditorialFeedPageState(
    val items: List<EditorialContent> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = true,
    val section: EditorialSection? = null,
    private val accepted: Set<String?> = emptySet()
) {
    fun append(cursor: String?, feed: EditorialFeed): EditorialFeedPageState {
        // The schema check runs before the duplicate check, so even a repeated page with an
        // unsupported version throws.
        if (feed.schemaVersion != 1 || feed.items.any { it.schemaVersion != 1 }) throw UnsupportedEditorialSchema()
        // A page that was already merged is ignored
        if (cursor in accepted) return this
        // A next cursor that is blank, equals the current cursor or was already accepted becomes
        // null, which also sets hasMore to false. For example, if cursor "p2" returns next "p2",
        // paging ends.
        val nextCursor = feed.pagination.nextCursor
            ?.takeIf { it.isNotBlank() && it != cursor }
            ?.takeUnless { it in accepted }
        // A social preview of the same section is merged with the previous one, any other section replaces it
        val mergedSection = feed.section?.let { incoming ->
            if (incoming.kind == "SOCIAL_PREVIEW" && incoming.uid == section?.uid && incoming.sourceUid == section?.sourceUid) {
                // Earlier activities come first, so when an activityUid repeats, distinctBy keeps
                // the older entry.
                incoming.copy(socialPreview = incoming.socialPreview?.copy(
                    data = (section?.socialPreview?.data.orEmpty() + incoming.socialPreview?.data.orEmpty()).distinctBy { it.activityUid }
                ))
            } else {
                incoming
            }
        } ?: section
        return copy(
            items = (items + feed.items.filter {
                // Only items with a non-blank uid and one of the five listed kinds are kept, and
                // distinctBy keeps the earliest copy, so a repeat from a later page is dropped.
                it.uid.isNotBlank() && it.kind in setOf("INSIGHT", "ANALYSIS", "COMPARISON", "SHORT", "PLAYLIST")
            }).distinctBy { it.uid },
            nextCursor = nextCursor,
            hasMore = feed.pagination.hasMore && nextCursor != null,
            section = mergedSection,
            accepted = accepted + cursor
        )
    }
}
