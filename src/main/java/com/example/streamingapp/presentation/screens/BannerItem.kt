/*
 * Describes a banner's text, accent color and the movie id it targets.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.ui.graphics.Color

data class BannerItem(
    val title: String,
    val subtitle: String,
    val targetMovieId: Long,
    val accent: Color
)
