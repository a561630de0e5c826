/*
 * Describes a title; every field except id and type may be null.
 */
package com.example.streamingapp.data.remote

data class SavedTitleDto(
    val id: String,
    val type: String,
    val title: String?,
    val persianTitle: String?,
    val posterUrl: String?,
    val imdbRating: Double?,
    val savedAt: String?
)
