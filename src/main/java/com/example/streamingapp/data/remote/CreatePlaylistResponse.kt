/*
 * Creation result whose playlist id Gson reads from either the playlistId or the playlist_id key.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class CreatePlaylistResponse(
    val ok: Boolean,
    @SerializedName(value = "playlistId", alternate = ["playlist_id"])
    val playlistId: String
)
