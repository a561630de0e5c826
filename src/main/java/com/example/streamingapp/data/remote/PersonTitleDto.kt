/*
 * Describes one title tied to a person, with optional display fields and numeric scores.
 */
package com.example.streamingapp.data.remote

data class PersonTitleDto(
    val id: String,
    val type: String,
    val title: String,
    val persianTitle: String? = null,
    val posterUrl: String? = null,
    val releaseYear: Int? = null,
    val imdbRating: Double = 0.0,
    val playsAndDownloads: Int = 0,
    val popularitySignals: Int = 0
)
