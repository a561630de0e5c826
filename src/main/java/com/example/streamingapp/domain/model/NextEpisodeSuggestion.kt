/*
 * Points to the next episode to suggest by its id, season number and episode number.
 */
package com.example.streamingapp.domain.model

data class NextEpisodeSuggestion(
    val episodeId: String,
    val seasonNumber: Int,
    val episodeNumber: Int
)
