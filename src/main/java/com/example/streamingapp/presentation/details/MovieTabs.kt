/*
 * Draws a full-width row of three pill-shaped tabs for the movie details screen. Each tab is a
 * clickable Surface holding an icon and a one-line label. The caller owns the selection: it passes
 * selectedIndex in and gets the tapped index back through onSelect. The highlight only moves when
 * the caller updates that index.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.RateReview
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.presentation.theme.CinematicShapeTokens

/**
 * Order matters, because positions 0, 1 and 2 decide each tab's icon and give the last tab its
 * narrower weight.
 */
val cinematicMovieTabs = listOf("لینک‌های پخش", "اطلاعات کلی", "نقدها")

fun movieDetailsTabs(isSeries: Boolean): List<String> = cinematicMovieTabs

@Composable
fun MovieTabs(selectedIndex: Int, isSeries: Boolean = false, onSelect: (Int) -> Unit) {
    val tabs = movieDetailsTabs(isSeries)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // An out-of-range selectedIndex, such as -1, leaves every tab unselected.
        tabs.forEachIndexed { index, label ->
            val selected = selectedIndex == index
            // Weights of 1.16, 1.16 and 0.78 split the width left after the two 6 dp gaps into
            // about 37%, 37% and 25%. The semantics flag lets accessibility services report which
            // tab is selected.
            Surface(
                onClick = { onSelect(index) },
                modifier = Modifier
                    .weight(if (index == 2) 0.78f else 1.16f)
                    .semantics { this.selected = selected },
                shape = RoundedCornerShape(CinematicShapeTokens.chipRadius),
                color = if (selected) Color(0xFFF8FAFC) else CinematicPalette.elevated,
                border = BorderStroke(
                    1.dp,
                    if (selected) Color.White else CinematicPalette.outline,
                ),
                shadowElevation = if (selected) 5.dp else 0.dp,
            ) {
                // Fills the Surface so the centred icon and label sit in the middle of the tab's
                // weighted width.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Any index past 1 gets the review icon, so extra labels would share it.
                    val icon = when (index) {
                        0 -> Icons.Outlined.Link
                        1 -> Icons.Outlined.Info
                        else -> Icons.Outlined.RateReview
                    }
                    // No content description is set because the label beside the icon already
                    // names the tab.
                    Icon(
                        icon,
                        null,
                        Modifier.size(15.dp),
                        tint = if (selected) CinematicPalette.background else CinematicPalette.textSecondary
                    )
                    Spacer(Modifier.size(7.dp))
                    // A single line with an ellipsis keeps every tab the same height when a label
                    // is wider than its weighted share.
                    Text(
                        text = label,
                        color = if (selected) CinematicPalette.background else CinematicPalette.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
