/*
 * Draws a row of equal-width vertical bars, each scaled against the largest value, that grow from
 * zero height when first shown. BarChart flips a progress state to 1, and animateFloatAsState
 * tweens it over 600 ms. drawBars then gets the animated fraction on each frame and uses it as a
 * height multiplier.
 */
package com.example.streamingapp.presentation.profile.charts

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun BarChart(
    values: List<Int>,
    color: Color = MaterialTheme.colorScheme.primary,
    height: Dp = 80.dp,
    cornerRadius: Dp = 4.dp,
    modifier: Modifier = Modifier
) {
    var progress by remember { mutableFloatStateOf(0f) }
    val animProgress by animateFloatAsState(progress, tween(600), label = "bar_scale")
    // This restarts whenever values changes, but once progress is already 1 it starts no new
    // animation, so the bars grow only on first composition.
    LaunchedEffect(values) { progress = 1f }

    Canvas(modifier = modifier
        .fillMaxWidth()
        .height(height)) {
        drawBars(values, color, cornerRadius, animProgress)
    }
}

private fun DrawScope.drawBars(
    values: List<Int>, color: Color, cornerRadius: Dp, scale: Float
) {
    if (values.isEmpty()) return
    // Falls back to 1 when there is no positive maximum
    val max = values.maxOrNull()?.takeIf { it > 0 }?.toFloat() ?: 1f
    // Seven bars have six 4dp gaps between them. At 300px wide and density 1, each bar is (300 -
    // 24) / 7 ≈ 39.4px.
    val barW = (size.width - (values.size - 1) * 4.dp.toPx()) / values.size
    val r = cornerRadius.toPx()
    values.forEachIndexed { i, v ->
        val barH = (v / max) * size.height * scale
        drawRoundRect(
            color, Offset(i * (barW + 4.dp.toPx()), size.height - barH), Size(barW, barH), CornerRadius(r, r)
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun BarChartPreview() {
    val testData = listOf(5, 8, 3, 12, 7, 10, 4) // 7 barra de ejemplo
    BarChart(
        values = testData,
        color = Color(0xFF26C6DA)
    )
}
