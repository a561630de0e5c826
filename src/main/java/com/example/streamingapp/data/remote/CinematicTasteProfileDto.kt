/*
 * Profile made of status and text fields plus three trait lists, where every field is nullable and
 * may be absent.
 */
package com.example.streamingapp.data.remote

data class CinematicTasteProfileDto(
    val status: String?,
    val source: String?,
    val title: String?,
    val message: String?,
    val favoriteGenres: List<CinematicTasteTraitDto>?,
    val dominantMoods: List<CinematicTasteTraitDto>?,
    val narrativePreferences: List<CinematicTasteTraitDto>?
)
