/*
 * Request body for adding a movie to a playlist: the id is sent as movie_id, and the note is
 * optional.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class AddPlaylistItemRequest(
    @SerializedName("movie_id") val movieId: String,
    val note: String? = null
)
