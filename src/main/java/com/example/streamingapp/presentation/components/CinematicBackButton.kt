/*
 * Draws a back-arrow icon button whose white arrow sits on a 45%-opaque black circle.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun CinematicBackButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The auto-mirrored arrow flips for right-to-left layouts.
    IconButton(onClick = onClick, modifier = modifier) {
        // Background comes before padding, so the circle extends 4dp beyond the arrow on every
        // side.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White,
            modifier = Modifier.background(
                Color.Black.copy(alpha = 0.45f),
                shape = CircleShape
            ).padding(4.dp),
        )
    }
}
