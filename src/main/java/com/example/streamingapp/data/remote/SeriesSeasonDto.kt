/*
 * Carries one season and its episodes, keeping episodeCount as its own field beside the nullable
 * episode list.
 */
package com.example.streamingapp.data.remote

data class SeriesSeasonDto(
    val id: String,
    val seasonNumber: Int,
    val title: String?,
    val overview: String?,
    val episodeCount: Int,
    val episodes: List<SeriesEpisodeDto>?
)
