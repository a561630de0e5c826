/*
 * Draws one full-width bar on a Canvas, split into coloured segments whose widths are each value's
 * share of the summed values, multiplied by an animated progress fraction. A remembered progress
 * state starts at 0, and a launched effect sets it to 1, which makes animateFloatAsState tween
 * toward 1 over 600 ms. Each frame redraws the segments end to end at the current fraction, so the
 * whole bar grows from the left edge.
 */
package com.example.streamingapp.presentation.profile.charts

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Stacked horizontal bar — one long rounded bar divided into coloured
 * segments proportional to value, with animated width from 0 → 1.
 */
@Composable
fun StackedHorizontalBar(
    segments: List<StackedBarSegment>,
    barHeight: Dp = 16.dp,
    cornerRadius: Dp = 8.dp,
    modifier: Modifier = Modifier
) {
    // Holds the target value only: 0 before the effect runs and 1 after it, while the animated
    // value supplies the in-between fractions.
    val progress = remember { mutableFloatStateOf(0f) }
    val animatedProgress by animateFloatAsState(
        targetValue = progress.floatValue,
        animationSpec = tween(durationMillis = 600),
        label = "stacked_scale"
    )

    // Keyed on segments; setting the target to 1 starts the grow animation from 0.
    LaunchedEffect(segments) {
        progress.floatValue = 1f
    }

    // Flooring at 1 keeps an empty or all-zero list from dividing by zero; with zero total every
    // width becomes 0.
    val total = segments.sumOf { it.value.toDouble() }.toFloat().coerceAtLeast(1f)

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(barHeight)
    ) {
        val w = size.width
        val h = size.height
        val r = cornerRadius.toPx()
        // Running left edge, so each segment starts where the previous one ended.
        var x = 0f
        // With the preview's values summing to 100, the 30 segment gets 30% of the width, and 15%
        // halfway through the animation.
        segments.forEachIndexed { index, s ->
            val segmentWidth = (s.value / total) * w * animatedProgress
            drawRoundRect(
                color = s.color,
                topLeft = Offset(x, 0f),
                size = androidx.compose.ui.geometry.Size(segmentWidth.coerceAtLeast(0f), h),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(
                    x = if (index == 0) r else 0f,
                    y = if (index == segments.lastIndex) r else 0f
                )
            )
            // Adds the animated width, so segments stay flush at every frame.
            x += segmentWidth
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun StackedHorizontalBarPreview() {
    // Values sum to 100, so each value reads directly as a percentage of the bar.
    val segments = listOf(
        StackedBarSegment(id = "A1", value = 15f, color = androidx.compose.ui.graphics.Color(0xFF26C6DA)),
        StackedBarSegment(id = "A2", value = 25f, color = androidx.compose.ui.graphics.Color(0xFF66BB6A)),
        StackedBarSegment(id = "B1", value = 30f, color = androidx.compose.ui.graphics.Color(0xFFFFA726)),
        StackedBarSegment(id = "B2", value = 20f, color = androidx.compose.ui.graphics.Color(0xFFFF4E50)),
        StackedBarSegment(id = "C1", value = 10f, color = androidx.compose.ui.graphics.Color(0xFF9C27B0))
    )
    StackedHorizontalBar(
        segments = segments
    )
}
