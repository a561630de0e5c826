/*
 * Draws a donut whose slices are each value's share of the summed values, clockwise from the top,
 * with a centre hole. The sweep grows from 0 to the full circle over 600 ms when first shown.
 */
package com.example.streamingapp.presentation.profile.charts

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** One slice of [DonutChart]. */
data class DonutSlice(
    val label: String,
    val value: Int,
    val color: Color,
)

@Composable
fun DonutChart(
    segments: List<DonutSlice>,
    size: Dp = 120.dp,
    strokeWidth: Dp = 18.dp,
    modifier: Modifier = Modifier,
) {
    var progress by remember { mutableFloatStateOf(0f) }
    val animated by animateFloatAsState(progress, tween(600), label = "donut_sweep")
    LaunchedEffect(segments) { progress = 1f }
    // Flooring at 1 keeps an all-zero list from dividing by zero.
    val total = segments.sumOf { it.value }.coerceAtLeast(1).toFloat()
    Canvas(modifier.size(size)) {
        val stroke = strokeWidth.toPx()
        var start = -90f
        segments.forEach { slice ->
            val sweep = slice.value / total * 360f * animated
            drawArc(
                color = slice.color,
                startAngle = start,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = androidx.compose.ui.geometry.Offset(stroke / 2, stroke / 2),
                size = androidx.compose.ui.geometry.Size(this.size.width - stroke, this.size.height - stroke),
                style = Stroke(width = stroke),
            )
            start += sweep
        }
    }
}
