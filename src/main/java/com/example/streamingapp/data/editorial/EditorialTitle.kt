/*
 * Describes one editorial title with artwork, year, rating, genres and people; type defaults to
 * MOVIE, and lists default to empty, so absent lists need no null checks.
 */
package com.example.streamingapp.data.editorial

data class EditorialTitle(
    val uid: String = "",
    val type: String = "MOVIE",
    val title: String = "",
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val year: Int? = null,
    val imdbRating: Double? = null,
    val genres: List<EditorialTaxonomy> = emptyList(),
    val cast: List<EditorialPerson> = emptyList(),
    val directors: List<EditorialPerson> = emptyList(),
    val fingerprint: EditorialFingerprint? = null,
)
