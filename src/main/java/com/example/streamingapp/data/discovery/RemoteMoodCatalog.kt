/*
 * Holds one catalog entry. Every field has a default, so it builds with no arguments, and
 * contentType defaults to movie.
 */
package com.example.streamingapp.data.discovery

data class RemoteMoodCatalog(
    val contentId: String = "",
    val contentType: String = "movie",
    val title: String = "",
    val persianTitle: String? = null,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val releaseYear: Int? = null,
    val runtimeMinutes: Int? = null
)
