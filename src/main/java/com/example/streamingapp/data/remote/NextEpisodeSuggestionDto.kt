/*
 * Holds the episode suggested to play next, identified by id, season and episode number.
 */
package com.example.streamingapp.data.remote

data class NextEpisodeSuggestionDto(
    val episodeId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
)
