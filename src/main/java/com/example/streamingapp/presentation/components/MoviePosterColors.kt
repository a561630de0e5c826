/*
 * Fill and border colours of the poster cards, taken from the shared palette.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.ui.graphics.Color
import com.example.streamingapp.presentation.theme.CinematicPalette

val moviePosterSurface: Color = CinematicPalette.elevated

val moviePosterOutline: Color = CinematicPalette.outline
