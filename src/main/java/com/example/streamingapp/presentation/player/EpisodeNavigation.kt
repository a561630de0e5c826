/*
 * Finds the neighbouring episodes across season boundaries and decides when to suggest the next
 * one.
 */
package com.example.streamingapp.presentation.player

import com.example.streamingapp.domain.model.SeriesEpisode
import com.example.streamingapp.domain.model.SeriesSeason

data class EpisodeNavigation(
    val previous: SeriesEpisode?,
    val next: SeriesEpisode?
)

fun episodeNavigation(
    seasons: List<SeriesSeason>,
    currentEpisodeId: String
): EpisodeNavigation {
    /**
     * Seasons and episodes are ordered by number, so the last episode of one season precedes the
     * first of the next.
     */
    val ordered = seasons
        .sortedBy { it.seasonNumber }
        .flatMap { season -> season.episodes.sortedBy { it.episodeNumber } }
    val index = ordered.indexOfFirst { it.id == currentEpisodeId }
    /**
     * An unknown id gives no navigation in either direction.
     */
    if (index < 0) return EpisodeNavigation(null, null)
    return EpisodeNavigation(ordered.getOrNull(index - 1), ordered.getOrNull(index + 1))
}

/**
 * True from 95% onward, so 5_700_000 of 6_000_000 ms suggests the next episode. A negative
 * position is clamped to 0.
 */
fun shouldSuggestNextEpisode(
    positionMs: Long,
    durationMs: Long,
    nextEpisodeId: String?
): Boolean =
    !nextEpisodeId.isNullOrBlank() &&
        durationMs > 0L &&
        positionMs.coerceAtLeast(0L).toDouble() / durationMs >= 0.95
