/*
 * Pairs a genre uid with its display label, and both values are required.
 */
package com.example.streamingapp.domain.model.social

data class PeopleGenreOption(
    val uid: String,
    val label: String
)
