/*
 * Series episode tied to its season, with optional metadata and stream links.
 */
package com.example.streamingapp.domain.model

/**
 * Neighbouring episodes are referenced by id, and null means none is set.
 */
data class SeriesEpisode(
    val id: String,
    val seasonId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    val overview: String? = null,
    val runtimeMinutes: Int? = null,
    val imdbRating: Double? = null,
    val imdbVotes: Long? = null,
    val links: List<EpisodeStreamLink> = emptyList(),
    val previousEpisodeId: String? = null,
    val nextEpisodeId: String? = null,
)
