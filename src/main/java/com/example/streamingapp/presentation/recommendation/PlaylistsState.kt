/*
 * Describes loading the playlist list as one of three phases: loading, the loaded list, or an
 * error message.
 */
package com.example.streamingapp.presentation.recommendation

import com.example.streamingapp.domain.model.SmartPlaylist

sealed class PlaylistsState {
    data object Loading : PlaylistsState()
    data class Success(val playlists: List<SmartPlaylist>) : PlaylistsState()
    data class Error(val message: String) : PlaylistsState()
}
