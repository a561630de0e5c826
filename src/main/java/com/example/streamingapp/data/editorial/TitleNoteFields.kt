/*
 * Holds the body of one note: a summary that defaults to empty text, plus optional ratings, vote
 * counts and credits that stay null when absent.
 */
package com.example.streamingapp.data.editorial

data class TitleNoteFields(
    val summary: String = "",
    val imdb: Double? = null,
    val imdbVotes: String? = null,
    val letterboxd: Double? = null,
    val letterboxdVotes: String? = null,
    val rtCritics: Int? = null,
    val rtAudience: Int? = null,
    val watchValue: String? = null,
    val highlights: String? = null,
    val critics: String? = null,
    val characterization: String? = null,
    val durationMinutes: Int? = null,
    val contentRating: String? = null,
    val director: String? = null,
    val writer: String? = null,
    val cast: String? = null,
    val country: String? = null,
    val language: String? = null,
    val releaseDate: String? = null
)
