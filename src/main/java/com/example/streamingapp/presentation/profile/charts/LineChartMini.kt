/*
 * Draws a small sparkline: a Canvas scales a list of integers to its height and joins the points
 * with smooth cubic segments in one stroked path. A float state set from 0 to 1 in an effect
 * drives a 600 ms animation that raises the line from the bottom edge to full height.
 */
package com.example.streamingapp.presentation.profile.charts

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun LineChartMini(
    values: List<Int>,
    color: Color = MaterialTheme.colorScheme.primary,
    width: Dp = 120.dp,
    height: Dp = 48.dp,
    modifier: Modifier = Modifier
) {
    // Target for the rise animation; it starts at 0 so the first frame draws the line flat along
    // the bottom.
    val animationProgress = remember { mutableFloatStateOf(0f) }
    val animationValue by animateFloatAsState(
        targetValue = animationProgress.floatValue,
        animationSpec = tween(durationMillis = 600),
        label = "line_scale"
    )

    // Setting the target to 1 starts the tween; the effect relaunches whenever values changes.
    LaunchedEffect(values) {
        animationProgress.floatValue = 1f
    }

    Canvas(modifier = modifier.width(width).height(height)) {
        // A line needs at least two points, so fewer draws nothing.
        if (values.size < 2) return@Canvas

        // The highest value maps to the top edge; when no value is positive, dividing by 1 avoids
        // a zero divisor.
        val maxValue = values.maxOrNull()?.takeIf { it > 0 } ?: 1
        val stepX = size.width / (values.size - 1).coerceAtLeast(1)

        val path = Path()
        values.forEachIndexed { index, value ->
            val x = stepX * index
            // Canvas y grows downward, so the scaled value is subtracted from the height; with max
            // 12, height 48 px and full animation, value 6 lands at y 24.
            val y = size.height - (value.toFloat() / maxValue) * size.height * animationValue

            if (index == 0) {
                path.moveTo(x, y)
            } else {
                // Smooth curve between the previous point and this one
                val previousX = stepX * (index - 1)
                val previousY = size.height - (values[index - 1].toFloat() / maxValue) * size.height * animationValue
                val cx = (previousX + x) / 2f
                // Both control points sit at the horizontal midpoint, one at each end's y, so the
                // curve leaves and enters every point flat.
                path.cubicTo(cx, previousY, cx, y, x, y)
            }
        }

        drawPath(
            path = path,
            color = color,
            style = Stroke(
                width = 2.dp.toPx(),
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
            )
        )
    }
}

@Preview
@Composable
private fun LineChartMiniPreview() {
    // The highest of these seven points, 12, sets the vertical scale.
    LineChartMini(
        values = listOf(
            3,7,2,9,5,12,4,
        ),
        color = Color(0xFF26C6DA)
    )
}
