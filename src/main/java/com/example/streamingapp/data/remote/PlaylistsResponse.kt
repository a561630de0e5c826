/*
 * Wraps the list of playlists returned by the API.
 */
package com.example.streamingapp.data.remote

data class PlaylistsResponse(
    val playlists: List<PlaylistDto>,
)
