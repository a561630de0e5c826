/*
 * Runs the title and user suggestion searches concurrently and returns titles followed by users.
 */
package com.example.streamingapp.data.editorial

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun EditorialRepository.searchPlaylistSuggestions(query: String): List<PlaylistSearchSuggestion> = coroutineScope {
    val titles = async { searchPlaylistTitles(query) }
    val users = async { searchPlaylistUsers(query) }
    // A failure in either search cancels the other and propagates.
    titles.await() + users.await()
}
