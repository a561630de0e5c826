/*
 * Maps mood and narrative choice ids to Material outlined icons for display.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.ElectricBolt
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LocalCafe
import androidx.compose.material.icons.outlined.Mood
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.SentimentNeutral
import androidx.compose.material.icons.outlined.SentimentVeryDissatisfied
import androidx.compose.material.icons.outlined.SentimentVerySatisfied
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Matching is exact on the full id, including its mood. or narrative. prefix, so mood.mysterious
 * would not match the mysterious entry and would get the fallback. Any unknown, differently cased
 * or empty id gets the generic Mood icon rather than failing. HelpOutline comes from the
 * AutoMirrored set, so it flips in right-to-left layouts.
 */
fun moodChoiceIcon(id: String): ImageVector = when (id) {
    "mood.thrilling" -> Icons.Outlined.ElectricBolt
    "mood.dark" -> Icons.Outlined.DarkMode
    "narrative.mysterious" -> Icons.AutoMirrored.Outlined.HelpOutline
    "mood.exciting" -> Icons.Outlined.Bolt
    "mood.scary" -> Icons.Outlined.SentimentVeryDissatisfied
    "mood.emotional" -> Icons.Outlined.Favorite
    "mood.funny" -> Icons.Outlined.SentimentVerySatisfied
    "mood.uplifting" -> Icons.Outlined.WbSunny
    "mood.comforting" -> Icons.Outlined.LocalCafe
    "mood.melancholic" -> Icons.Outlined.Cloud
    "mood.calm" -> Icons.Outlined.Spa
    "mood.serious" -> Icons.Outlined.SentimentNeutral
    "narrative.thought_provoking" -> Icons.Outlined.Psychology
    "mood.romantic" -> Icons.Outlined.FavoriteBorder
    else -> Icons.Outlined.Mood
}
