/*
 * Carries a title uid with a poster URL and a rating that defaults to 0.0.
 */
package com.example.streamingapp.domain.model

data class PlaylistPosterPreview(
    val titleUid: String,
    val posterUrl: String = "",
    val imdbRating: Double = 0.0
)
