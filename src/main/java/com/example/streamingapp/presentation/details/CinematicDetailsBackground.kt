/*
 * Paints a details screen background chosen by the local motion policy: a vertical gradient when
 * motion is on, otherwise a flat background colour.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.CinematicPalette

@Composable
fun Modifier.cinematicDetailsBackground(): Modifier {
    val motionPolicy = LocalMotionPolicy.current
    // The gradient starts and ends on the background colour, so only its middle shifts to the
    // elevated tone at 72% alpha.
    val brush = if (motionPolicy.motionEnabled) {
        Brush.verticalGradient(
            colors = listOf(
                CinematicPalette.background,
                CinematicPalette.elevated.copy(alpha = 0.72f),
                CinematicPalette.background,
            ),
        )
    } else {
        SolidColor(CinematicPalette.background)
    }
    return background(brush)
}
