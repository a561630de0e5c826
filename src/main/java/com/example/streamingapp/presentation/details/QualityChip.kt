/*
 * Shows a video quality as a chip labelled by QualityLabel.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.material3.SuggestionChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.streamingapp.domain.model.VideoQuality

@Composable
internal fun QualityChip(quality: VideoQuality) {
    // The remembered no-op click keeps one lambda across recompositions.
    SuggestionChip(onClick = remember { {} }, label = { QualityLabel(quality) })
}
