/*
 * Renders a lazy-list card that shows how many items fall in each CEFR level, as a stacked
 * horizontal bar with a legend underneath. The caller invokes an instance as a function inside a
 * lazy item block. It reads counts from stats and gives each level a fixed color. Levels with a
 * zero or missing count are dropped, so the bar and the legend list only non-empty levels, in enum
 * declaration order.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.CEFRLevel
import com.example.streamingapp.domain.model.LearningStats
import com.example.streamingapp.presentation.profile.charts.StackedBarSegment
import com.example.streamingapp.presentation.profile.charts.StackedHorizontalBar
import com.example.streamingapp.presentation.theme.MovieBoxColors

// ── CEFR Level Distribution ──────────────────────────────────────────────────

internal class LearningStatsCardItem(
    private val mbColors: MovieBoxColors,
    private val stats: LearningStats
) {
    /**
     * This extension operator on LazyItemScope lets a caller write item { cardInstance() }, and
     * StatCard supplies the card container around the content.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        StatCard {
            Text(
                "توزیع سطح لغات (CEFR)", style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(12.dp))
            // Every CEFRLevel entry must be a key here, because the segment builder reads colors
            // with !! and a level with a positive count but no color would throw. The map is
            // rebuilt on each recomposition, since it reads MaterialTheme inside composable scope.
            val colorMap = mapOf(
                CEFRLevel.A1 to mbColors.success,
                CEFRLevel.A2 to mbColors.learningAccent,
                CEFRLevel.B1 to mbColors.warning,
                CEFRLevel.B2 to mbColors.primary,
                CEFRLevel.C1 to MaterialTheme.colorScheme.secondary,
                CEFRLevel.C2 to MaterialTheme.colorScheme.tertiary
            )
            // Iterating the enum entries rather than the distribution map keeps segments in level
            // order, and a level absent from the map counts as 0. For example, {B2=3, A1=5} yields
            // an A1 segment of 5 followed by a B2 segment of 3, with the other levels omitted.
            val cefrSegments = CEFRLevel.entries.mapNotNull { level ->
                val count = stats.cefrDistribution[level] ?: 0
                if (count > 0) StackedBarSegment(
                    label = level.name,
                    value = count,
                    color = colorMap[level]!!
                ) else null
            }
            // If the map is empty or every count is zero, only the title and spacer render, with
            // no bar or legend.
            if (cefrSegments.isNotEmpty()) {
                StackedHorizontalBar(segments = cefrSegments)
                Spacer(Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Legend entries reuse the bar's segments, so their order and dot colors match
                    // the bar exactly.
                    cefrSegments.forEach { seg ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A radius of 4dp gives an 8dp diameter, which matches this canvas's
                            // 8dp height.
                            Canvas(Modifier.padding(end = 4.dp).size(8.dp)) {
                                drawCircle(
                                    seg.color,
                                    radius = 4.dp.toPx()
                                )
                            }
                            Text(seg.label, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
    }
}
