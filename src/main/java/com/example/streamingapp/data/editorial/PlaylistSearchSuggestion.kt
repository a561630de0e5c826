package com.example.streamingapp.data.editorial

/**
 * A search suggestion; [isUser] marks a user entity rather than a playlist.
 */
data class PlaylistSearchSuggestion(
    val uid: String,
    val label: String,
    val isUser: Boolean = false
)
