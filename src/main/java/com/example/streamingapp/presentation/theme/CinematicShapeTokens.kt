package com.example.streamingapp.presentation.theme

import androidx.compose.ui.unit.dp

/**
 * Corner radius constants in density-independent dp for cards, buttons and chips.
 */
object CinematicShapeTokens {
    val cardRadius = 22.dp
    val buttonRadius = 18.dp
    val chipRadius = 14.dp
}
