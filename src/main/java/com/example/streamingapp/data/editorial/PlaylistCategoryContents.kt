/*
 * Pairs one page of editorial items with its pagination state, starting empty on page one.
 */
package com.example.streamingapp.data.editorial

data class PlaylistCategoryContents(
    val items: List<EditorialContent> = emptyList(),
    val pagination: PlaylistCategoryPagination = PlaylistCategoryPagination(),
)
