/*
 * Holds optional year and rating text for a poster; either may be null.
 */
package com.example.streamingapp.presentation.components

data class MoviePosterMetadata(
    val year: String?,
    val rating: String?,
)
