/*
 * Draws a circular track with a progress arc from the top, clockwise, and places the given content
 * in its centre. Progress is clamped to 0..1 and animates from 0 over 600 ms.
 */
package com.example.streamingapp.presentation.profile.charts

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Keeps a remembered target that starts at 0 and is set from progress after composition, so
 * animateFloatAsState eases from 0 on first show and from the old value on later changes. The
 * Canvas reads the animated value on each frame.
 */
@Composable
fun RingChart(
    progress: Float,
    trackColor: Color,
    progressColor: Color,
    strokeWidth: Dp = 12.dp,
    size: Dp = 120.dp,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
) {
    var target by remember { mutableFloatStateOf(0f) }
    val animated by animateFloatAsState(target, tween(600), label = "ring_progress")
    // Keyed on progress, so it reruns only when progress changes; 1.4 becomes 1, a full ring.
    LaunchedEffect(progress) { target = progress.coerceIn(0f, 1f) }
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val stroke = strokeWidth.toPx()
            // this.size is the canvas, not the size parameter. The stroke is centred on the path,
            // so insetting by one stroke keeps it inside: 120dp with a 12dp stroke gives a 108dp
            // arc offset by 6dp.
            val arcSize = Size(this.size.width - stroke, this.size.height - stroke)
            val topLeft = Offset(stroke / 2, stroke / 2)
            drawArc(trackColor, 0f, 360f, false, topLeft, arcSize, style = Stroke(stroke))
            // -90° starts at 12 o'clock; progress 0.25 sweeps 90°, ending at 3 o'clock.
            drawArc(progressColor, -90f, 360f * animated, false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
        }
        // Composed after the Canvas, so it sits on top of the ring.
        content()
    }
}
