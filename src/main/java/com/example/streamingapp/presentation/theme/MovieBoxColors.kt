/*
 * The app's custom colour set, provided through LocalMovieBoxColors next to the Material scheme.
 * StreamingTheme builds the one dark instance from the given entries; the role names the screens
 * read (surface roles, accents per feature, status colours) default to those entries.
 */
package com.example.streamingapp.presentation.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class MovieBoxColors(
    val background: Color,
    val surface: Color,
    val card: Color,
    val accent: Color,
    val youtube: Color,
    val netflix: Color,
    val chromecast: Color,
    val cast: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val amber: Color,
    val green: Color,
    val red: Color,
    val gold: Color,
    val cardSurface: Color,
    val bottomSheetBorder: Color,
    val bottomSheet: Color,
    val bottomSheetText: Color,
    val primary: Color = accent,
    val onSurface: Color = textPrimary,
    val onSurfaceVariant: Color = textSecondary,
    val surfaceElevated: Color = card,
    val surfaceVariant: Color = cardSurface,
    val error: Color = cast,
    val success: Color = netflix,
    val warning: Color = chromecast,
    val accentGold: Color = gold,
    val socialAccent: Color = youtube,
    val learningAccent: Color = green,
    val discoveryAccent: Color = amber,
    val savedAccent: Color = gold,
)
