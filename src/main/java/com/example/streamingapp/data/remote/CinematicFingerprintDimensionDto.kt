/*
 * One labelled dimension, identified by key, with a float strength value.
 */
package com.example.streamingapp.data.remote

data class CinematicFingerprintDimensionDto(
    val key: String,
    val label: String,
    val strength: Float
)
