/*
 * Wraps one page of categories with its pagination details and a recencyIncluded flag.
 */
package com.example.streamingapp.data.editorial

data class PlaylistCategoriesPage(
    val items: List<PlaylistCategory> = emptyList(),
    val pagination: PlaylistCategoryPagination = PlaylistCategoryPagination(),
    val recencyIncluded: Boolean = false,
)
