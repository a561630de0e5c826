/*
 * Immutable genre record with original and Persian titles; slug is optional and defaults to null.
 */
package com.example.streamingapp.domain.model

data class Genre(
    val id: String,
    val originalTitle: String,
    val persianTitle: String,
    val slug: String? = null
)
