/*
 * Renders a lazy-list card that shows learning-status counts as a donut chart. It gives each
 * LearningStatus a fixed color and walks the enum entries in order. Only statuses with a positive
 * count become slices, and a status missing from statusDistribution is treated as zero. When no
 * status has a positive count, the card shows only its title.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.LearningStats
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.presentation.profile.charts.DonutChart
import com.example.streamingapp.presentation.profile.charts.DonutSlice
import com.example.streamingapp.presentation.theme.MovieBoxColors

// ── Learning Status Distribution ─────────────────────────────────────────────

internal class LearningStatusCardItem(
    private val mbColors: MovieBoxColors,
    private val stats: LearningStats
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        StatCard {
            Text(
                "وضعیت یادگیری", style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(12.dp))
            // All four statuses must be keys here because slices read their color with !!. NEW
            // uses the theme's onSurfaceVariant, while the others come from mbColors.
            val colorMap = mapOf(
                LearningStatus.NEW to MaterialTheme.colorScheme.onSurfaceVariant,
                LearningStatus.LEARNING to mbColors.warning,
                LearningStatus.KNOWN to mbColors.learningAccent,
                LearningStatus.MASTERED to mbColors.success
            )
            // Slices are passed raw counts in enum order. For example, {MASTERED=2, NEW=10} gives
            // a NEW slice of 10 and then a MASTERED slice of 2, while LEARNING and KNOWN are
            // dropped.
            val segments = LearningStatus.entries.mapNotNull { status ->
                val count = stats.statusDistribution[status] ?: 0
                if (count > 0) DonutSlice(
                    label = status.name,
                    value = count,
                    color = colorMap[status]!!
                ) else null
            }
            // This guard means DonutChart is never called with an empty slice list, and the chart
            // is drawn at a fixed 100dp size.
            if (segments.isNotEmpty()) {
                DonutChart(segments = segments, size = 100.dp)
            }
        }
    }
}
