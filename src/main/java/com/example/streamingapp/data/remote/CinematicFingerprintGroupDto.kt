/*
 * Keyed, labelled group holding a nullable list of dimension entries.
 */
package com.example.streamingapp.data.remote

data class CinematicFingerprintGroupDto(
    val key: String,
    val label: String,
    val dimensions: List<CinematicFingerprintDimensionDto>?
)
