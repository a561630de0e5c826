/*
 * Describes loading a single playlist, where only Success carries data and Error carries a
 * displayable message.
 */
package com.example.streamingapp.presentation.recommendation

import com.example.streamingapp.domain.model.SmartPlaylist

sealed class PlaylistDetailState {
    data object Loading : PlaylistDetailState()
    data class Success(val playlist: SmartPlaylist) : PlaylistDetailState()
    data class Error(val message: String) : PlaylistDetailState()
}
