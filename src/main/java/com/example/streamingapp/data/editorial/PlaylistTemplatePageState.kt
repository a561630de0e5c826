/*
 * Tracks pagination separately for each source section of a Playlist template, in an immutable map
 * keyed by section uid. reconcile rebuilds the map from the current sections, nextSource picks the
 * next request, and append folds the fetched feed back in; each returns a new state that callers
 * must keep.
 */
package com.example.streamingapp.data.editorial

/**
 * Pagination kept per source section, so a template with several source
 * sections never continues one source with another source's cursor.
 */
data class PlaylistTemplatePageState(
    private val sources: Map<String, PlaylistSourcePage> = emptyMap()
) {
    /**
     * Items from all sources in section order; for a duplicate canonical uid, or uid, the first
     * occurrence wins.
     */
    val items: List<EditorialContent>
        get() = sources.values.flatMap { it.items }.distinctBy {
            it.canonicalPlaylistUid ?: it.uid
        }

    /**
     * Only the first source with a cursor and more pages is returned; later sources wait until it
     * is exhausted.
     */
    val nextSource: PlaylistPageRequest?
        get() = sources.entries.firstOrNull {
            it.value.pagination.hasMore && it.value.pagination.nextCursor != null
        }?.let { (uid, page) -> PlaylistPageRequest(uid, page.pagination.nextCursor!!, page.original) }

    fun reconcile(originals: List<EditorialSection>): PlaylistTemplatePageState {
        val next = originals.associate { section ->
            val existing = sources[section.uid]

            // A changed identity invalidates both frontier and pagination.
            section.uid to (existing?.takeIf { it.original == section }
                ?: PlaylistSourcePage(section))
        }
        return PlaylistTemplatePageState(next)
    }

    fun append(request: PlaylistPageRequest, feed: EditorialFeed): PlaylistTemplatePageState {
        val (sectionUid, cursor, originalSection) = request
        val current = sources[sectionUid] ?: return this
        // Reject mismatched identities and replayed cursors.
        if (current.original != originalSection || current.pagination.nextCursor != cursor || cursor in current.visited) {
            return this
        }
        val visited = current.visited + cursor
        // Dropping an already fetched cursor also clears hasMore, so a feed that loops back stops
        // instead of repeating.
        val nextCursor = feed.pagination.nextCursor?.takeUnless { it in visited }
        val merged = (current.items + feed.items)
            .distinctBy { it.canonicalPlaylistUid ?: it.uid }

        return PlaylistTemplatePageState(
            sources + (
                sectionUid to current.copy(
                    items = merged,
                    pagination = EditorialPagination(
                        nextCursor = nextCursor,
                        hasMore = feed.pagination.hasMore && nextCursor != null
                    ),
                    visited = visited
                )
            )
        )
    }
}
