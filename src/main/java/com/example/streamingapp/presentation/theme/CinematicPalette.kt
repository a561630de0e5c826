/*
 * Named opaque ARGB color constants live in one singleton object, so all callers read the same
 * values. Each literal has full alpha in its top byte.
 */
package com.example.streamingapp.presentation.theme

import androidx.compose.ui.graphics.Color

object CinematicPalette {
    val background = Color(0xFF080B14)
    val surface = Color(0xFF121827)
    val elevated = Color(0xFF161D2D)
    val accent = Color(0xFF8B5CF6)
    val accentLight = Color(0xFFC084FC)
    val goldLight = Color(0xFFF5D27A)
    val textPrimary = Color(0xFFF8FAFC)
    val textSecondary = Color(0xFF94A3B8)
    val outline = Color(0xFF293247)
}
