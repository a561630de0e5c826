/*
 * Holds one fetched page of editorial items with its pagination, optional section, schema version
 * and the sort choices offered for it.
 */
package com.example.streamingapp.data.editorial

data class EditorialFeed(
    val items: List<EditorialContent> = emptyList(),
    val pagination: EditorialPagination = EditorialPagination(),
    val schemaVersion: Int = 1,
    val section: EditorialSection? = null,
    val sortOptions: List<PlaylistBrowseOption> = emptyList(),
    val selectedSortId: String? = null
)
