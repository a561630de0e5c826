/*
 * Labels of the flag chips on a title's details: its default quality, free, cam print and
 * subtitles. Each one is a single line of text that MovieChipsRow places inside a chip.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.streamingapp.domain.model.VideoQuality

@Composable
internal fun QualityLabel(quality: VideoQuality) {
    Text(if (quality == VideoQuality.P4K) "4K" else quality.name.removePrefix("P") + "p")
}

@Composable
internal fun CamLabel() {
    Text("کیفیت پرده")
}

@Composable
internal fun FreeChip() {
    SuggestionChip(onClick = remember { {} }, label = { Text("رایگان") })
}

@Composable
internal fun SubsChip() {
    SuggestionChip(onClick = remember { {} }, label = { Text("زیرنویس") })
}
