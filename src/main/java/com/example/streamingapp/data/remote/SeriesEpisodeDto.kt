/*
 * Carries one episode's data, with nullable fields for details that may be absent.
 */
package com.example.streamingapp.data.remote

/**
 * Each episode refers to its season by seasonId and to neighbouring episodes by their ids rather
 * than by nested objects.
 */
data class SeriesEpisodeDto(
    val id: String,
    val seasonId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String?,
    val overview: String?,
    val runtimeMinutes: Int?,
    val imdbRating: Double?,
    val imdbVotes: Long?,
    val links: List<EpisodeStreamLinkDto>?,
    val previousEpisodeId: String?,
    val nextEpisodeId: String?
)
