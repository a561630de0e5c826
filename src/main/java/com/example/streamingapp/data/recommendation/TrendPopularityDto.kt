/*
 * Holds an optional score plus viewer, play and rank counts, all nullable.
 */
package com.example.streamingapp.data.recommendation

data class TrendPopularityDto(
    val score: Double? = null,
    val uniqueViewers: Int? = null,
    val plays: Int? = null,
    val rank: Int? = null
)
