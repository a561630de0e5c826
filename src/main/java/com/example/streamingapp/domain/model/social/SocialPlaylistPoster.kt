/*
 * A poster for one title; imdbRating defaults to 0.0, not null.
 */
package com.example.streamingapp.domain.model.social

data class SocialPlaylistPoster(
    val titleUid: String,
    val posterUrl: String = "",
    val imdbRating: Double = 0.0,
)
