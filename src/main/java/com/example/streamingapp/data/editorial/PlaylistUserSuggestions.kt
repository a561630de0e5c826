/*
 * Returns at most eight people matching the query as user suggestions, or none without a people
 * API or sign-in.
 */
package com.example.streamingapp.data.editorial

suspend fun EditorialRepository.searchPlaylistUsers(query: String): List<PlaylistSearchSuggestion> {
    val people = peopleApi ?: return emptyList()
    if (!authenticated) return emptyList()
    return people.searchPeople(query).data.take(8).map { user ->
        val handle = user.username?.takeIf { it.isNotBlank() }?.removePrefix("@") ?: user.userUid
        PlaylistSearchSuggestion(user.userUid, "${user.displayName} · @$handle", true)
    }
}
