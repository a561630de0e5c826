/*
 * Immutable trait with a lookup key, display label and float strength.
 */
package com.example.streamingapp.domain.model

data class CinematicTasteTrait(
    val key: String,
    val label: String,
    val strength: Float
)
