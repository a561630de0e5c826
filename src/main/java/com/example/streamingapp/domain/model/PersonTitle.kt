/*
 * A person's title with its rating and engagement counts; the poster and year are optional.
 */
package com.example.streamingapp.domain.model

data class PersonTitle(
    val id: String,
    val type: String,
    val title: String,
    val posterUrl: String?,
    val releaseYear: Int?,
    val imdbRating: Double,
    val playsAndDownloads: Int,
    val popularitySignals: Int
)
