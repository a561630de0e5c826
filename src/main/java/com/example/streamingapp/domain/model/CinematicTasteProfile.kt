/*
 * Holds a taste profile's readiness flag, title, message and three trait lists.
 */
package com.example.streamingapp.domain.model

data class CinematicTasteProfile(
    val isReady: Boolean,
    val title: String,
    val message: String,
    val favoriteGenres: List<CinematicTasteTrait> = emptyList(),
    val dominantMoods: List<CinematicTasteTrait> = emptyList(),
    val narrativePreferences: List<CinematicTasteTrait> = emptyList()
)
