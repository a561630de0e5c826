/*
 * One title in a playlist post; only titleUid and title are required.
 */
package com.example.streamingapp.domain.model.social

data class SocialPlaylistPostTitle(
    val titleUid: String,
    val title: String,
    val posterUrl: String = "",
    val year: Int? = null,
    val imdbRating: Double? = null,
)
