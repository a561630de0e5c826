/*
 * Describes a genre by its required id, two nullable titles and a nullable slug.
 */
package com.example.streamingapp.data.remote

data class RichGenreDto(
    val id: String,
    val originalTitle: String?,
    val persianTitle: String?,
    val slug: String?
)
