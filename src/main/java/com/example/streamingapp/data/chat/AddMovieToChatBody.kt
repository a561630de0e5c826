/*
 * Request body for adding a movie or episode to a chat.
 */
package com.example.streamingapp.data.chat

data class AddMovieToChatBody(
    val contentType: String,
    val movieId: String? = null,
    val episodeId: String? = null,
    val seriesId: String? = null,
)
