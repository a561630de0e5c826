/*
 * Spacing steps shared by the social cards.
 */
package com.example.streamingapp.presentation.theme

import androidx.compose.ui.unit.dp

object LuxuryDimensions {
    val SpaceXxs = 2.dp
    val SpaceXs = 4.dp
    val SpaceSmall = 8.dp
}
