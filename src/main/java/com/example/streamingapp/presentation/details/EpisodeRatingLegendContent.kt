/*
 * Lays out a legend of rating bands inside a flow row. It shows nine badges, each a fixed-width
 * column tinted by ratingColor for a sample score and labelled with a fixed Persian word. For
 * example, 9.5 gives the top badge and 0.0 the last. The flow row wraps badges onto the next line
 * when the available width runs out.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object EpisodeRatingLegendContent {
    // One colored badge per rating band, from highest to lowest.
    @OptIn(ExperimentalLayoutApi::class)
    val badges: @Composable FlowRowScope.() -> Unit = {
        for ((score, text) in listOf(
            9.5 to "عالی",
            8.5 to "خیلی خوب",
            7.5 to "خوب",
            6.5 to "متوسط",
            5.5 to "ضعیف",
            3.5 to "بد",
            1.5 to "خیلی بد",
            0.5 to "کمتر از \u06f1",
            0.0 to "صفر"
        )) {
            // The width is fixed at 72dp, so every badge is the same size whatever its label.
            // Background comes before padding, so the colored rounded shape also covers the padded
            // area.
            Column(
                modifier = Modifier
                    .width(72.dp)
                    .background(ratingColor(score), RoundedCornerShape(8.dp))
                    .padding(horizontal = 4.dp, vertical = 7.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With maxLines set to 1, each badge stays one line tall, and a label wider than
                // the badge is cut off instead of wrapping.
                Text(
                    text,
                    color = Color.White,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
