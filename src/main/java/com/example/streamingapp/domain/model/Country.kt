/*
 * Immutable country record pairing an id with original and Persian titles.
 */
package com.example.streamingapp.domain.model

data class Country(
    val id: String,
    val originalTitle: String,
    val persianTitle: String
)
