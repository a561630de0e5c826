/*
 * Turns title-suggestion API results into suggestions and drops entries whose id or title is null
 * or blank.
 */
package com.example.streamingapp.data.editorial

suspend fun EditorialRepository.searchPlaylistTitles(query: String): List<PlaylistSearchSuggestion> {
    // Queries starting with @ yield no title suggestions.
    if (query.startsWith("@")) return emptyList()
    return api.playlistTitleSuggestions(query).items.orEmpty()
        .filter { !it.id.isNullOrBlank() && !it.title.isNullOrBlank() }
        .map { PlaylistSearchSuggestion(it.id!!, it.title!!) }
}
