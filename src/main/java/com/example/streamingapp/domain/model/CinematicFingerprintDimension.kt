/*
 * Immutable value pairing a key and label with a float strength.
 */
package com.example.streamingapp.domain.model

data class CinematicFingerprintDimension(
    val key: String,
    val label: String,
    val strength: Float
)
