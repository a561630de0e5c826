/*
 * Holds one title's details for social views; only titleUid and title are required, and every
 * other field defaults to null.
 */
package com.example.streamingapp.domain.model.social

data class SocialTitleInteraction(
    val titleUid: String,
    val title: String,
    val posterUrl: String? = null,
    val rating: Int? = null,
    val score: String? = null,
    val year: Int? = null,
    val imdbRating: Double? = null,
    val editorialNote: String? = null,
    val editorialSpoiler: String? = null,
    val durationSeconds: Int? = null,
    val creatorNote: String? = null
)
