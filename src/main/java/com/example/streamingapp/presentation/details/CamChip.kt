/*
 * Renders the CamLabel chip with a no-op click, tinting its container with the theme's warning
 * color.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.streamingapp.presentation.theme.MovieBoxColors

@Composable
internal fun CamChip(colors: MovieBoxColors) {
    // Only the container color is overridden; every other chip color keeps its
    // SuggestionChipDefaults value.
    SuggestionChip(
        onClick = remember { {} },
        label = { CamLabel() },
        colors = SuggestionChipDefaults.suggestionChipColors(
            containerColor = colors.warning.copy(alpha = 0.2f),
        ),
    )
}
