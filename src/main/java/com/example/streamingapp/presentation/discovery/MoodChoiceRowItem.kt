/*
 * Builds a LazyListScope content block that lays out the mood choices as a grid of equal-width
 * tappable tiles, three per row. Each tile gets its picked and enabled states from
 * state.moodDimensions and state.moodApplying, and sends taps to viewModel.toggleMoodChoice. The
 * returned lambda must run as the content of a lazy list. It closes over the state passed in, so
 * it has to be rebuilt before a new state can show.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.domain.discovery.MoodChoice
import com.example.streamingapp.domain.discovery.MoodChoices
import com.example.streamingapp.presentation.theme.CinematicPalette

internal fun moodChoiceRowItems(
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
): LazyListScope.() -> Unit = {
    // Each item is one row of up to three mood choices.
    items(
        MoodChoices.all.chunked(3),
    ) { choices: List<MoodChoice> ->
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            choices.forEach { choice ->
                val selected = choice.id in state.moodDimensions
                // At most four moods can be picked; picked ones stay toggleable.
                val enabled = !state.moodApplying && (selected || state.moodDimensions.size < 4)
                // Example: with four ids already in state.moodDimensions, an unpicked tile gets
                // enabled = false because 4 < 4 fails, while a picked tile stays enabled so it can
                // be removed; while moodApplying is true, every tile is disabled.
                Surface(
                    onClick = { viewModel.toggleMoodChoice(choice) },
                    enabled = enabled,
                    modifier = Modifier
                        .weight(1f)
                        .height(64.dp)
                        .semantics(mergeDescendants = true) {
                            // Marks the tile as selected for accessibility and tests;
                            // mergeDescendants folds both texts into this one node.
                            this.selected = selected
                        }
                        .testTag("mood-${choice.id}"),
                    shape = RoundedCornerShape(12.dp),
                    color = if (selected) CinematicPalette.accent else CinematicPalette.elevated,
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // The label switches to the secondary colour whenever the tile is
                        // disabled.
                        Text(
                            text = choice.label,
                            fontWeight = FontWeight.SemiBold,
                            color = if (enabled) CinematicPalette.textPrimary else CinematicPalette.textSecondary,
                            maxLines = 1,
                        )
                        // Two lines with an ellipsis keep the description inside the fixed 64dp
                        // tile.
                        Text(
                            text = choice.description,
                            color = CinematicPalette.textSecondary,
                            fontSize = 9.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // Pad short rows so every cell keeps the same width.
            repeat(3 - choices.size) {
                // Example: a last row of two choices adds one Spacer, so each tile still takes a
                // third of the row.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
