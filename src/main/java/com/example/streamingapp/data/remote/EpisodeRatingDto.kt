/*
 * One episode's rating with its season and episode numbers; votes may be null.
 */
package com.example.streamingapp.data.remote

data class EpisodeRatingDto(
    val episodeId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val rating: Double,
    val votes: Long?,
)
