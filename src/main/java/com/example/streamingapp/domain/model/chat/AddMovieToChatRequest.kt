/*
 * Pairs a content type with optional movie, episode and series ids.
 */
package com.example.streamingapp.domain.model.chat

data class AddMovieToChatRequest(
    val contentType: String,
    val movieId: String? = null,
    val episodeId: String? = null,
    val seriesId: String? = null,
)
