/*
 * Keyed, labelled trait with a float strength, the same shape as a dimension.
 */
package com.example.streamingapp.data.remote

data class CinematicTasteTraitDto(
    val key: String,
    val label: String,
    val strength: Float
)
