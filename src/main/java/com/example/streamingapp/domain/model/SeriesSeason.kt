/*
 * Holds one season's data; episodeCount is stored on its own and is not computed from episodes.
 */
package com.example.streamingapp.domain.model

data class SeriesSeason(
    val id: String,
    val seasonNumber: Int,
    val title: String? = null,
    val overview: String? = null,
    val episodeCount: Int = 0,
    val episodes: List<SeriesEpisode> = emptyList()
)
