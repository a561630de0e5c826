/*
 * Immutable data for one featured banner card, passed back whole when its details are opened.
 */
package com.example.streamingapp.presentation.screens

internal data class FeaturedBannerItem(
    val id: String,
    val title: String,
    val imageUrl: String,
    val quality: String,
    val imdbRating: Double,
    val year: Int,
    val type: String,
    val badges: List<String>,
    val shortDescription: String,
    val progressSeconds: Int,
)
