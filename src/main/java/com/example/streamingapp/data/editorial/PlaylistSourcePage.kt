package com.example.streamingapp.data.editorial

/**
 * Current frontier for one source section used by a Playlist template. The
 * original section is retained as the identity; later pages only extend its
 * items and pagination state.
 */
data class PlaylistSourcePage(
    val original: EditorialSection,
    val items: List<EditorialContent> = original.items,
    val pagination: EditorialPagination = original.pagination,
    val visited: Set<String> = emptySet()
)
