/*
 * Immutable history entry for a movie or episode, whose progress fraction and percent are derived
 * from progressMs over totalMs.
 */
package com.example.streamingapp.domain.model

data class WatchHistoryItem(
    val id:            String,
    val movieId:       String,
    val title:         String,
    val posterUrl:     String,
    val type:          WatchHistoryItemType,
    val seriesId:      String?,
    val seasonNumber:  Int?,
    val episodeNumber: Int?,
    val episodeTitle:  String?,
    val lastWatchedAt: Long,
    val progressMs:    Long,
    val totalMs:       Long,
    val isCompleted:   Boolean
) {
    /**
     * Returns 0 when totalMs is zero or negative; otherwise clamps, so 1500 of 1000 gives 1.0.
     */
    val progressFraction: Float
        get() = if (totalMs > 0) (progressMs.toFloat() / totalMs).coerceIn(0f, 1f) else 0f

    /**
     * Truncates, so 0.999 gives 99, not 100.
     */
    val progressPercent: Int
        get() = (progressFraction * 100).toInt()
}
