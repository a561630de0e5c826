/*
 * Immutable rating for one episode by season and number; votes defaults to null when not given.
 */
package com.example.streamingapp.domain.model

data class EpisodeRating(
    val episodeId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val rating: Double,
    val votes: Long? = null
)
