/*
 * Draws a small vector badge for a rating provider: three overlapping coloured circles for
 * "letterboxd", a red oval with a green leaf for "tomato", and a red cup under yellow circles for
 * any other value. Every shape is placed as a fraction of the canvas size, so the badge scales
 * with its 17 dp height.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp

@Composable
private fun RatingBrand(
    provider: String,
) {
    // Only "letterboxd" gets a 25 dp width, which leaves room for three circles side by side;
    // every other provider is drawn on a 17 dp square.
    Canvas(
        modifier = Modifier.size(if (provider == "letterboxd") 25.dp else 17.dp, 17.dp),
    ) {
        when (provider) {
            "letterboxd" -> {
                // Centres start at 0.22 of the width and step by 0.28. On 25 dp they sit at 5.5,
                // 12.5 and 19.5, each with radius 0.30 × 17 = 5.1, so neighbouring circles
                // overlap.
                listOf(
                    Color(0xFFFF8000),
                    Color(0xFF00E054),
                    Color(0xFF40BCF4),
                ).forEachIndexed { index, color ->
                    drawCircle(
                        color = color,
                        radius = size.height * 0.30f,
                        center = Offset(size.width * (0.22f + index * 0.28f), size.height * 0.50f),
                    )
                }
            }
            "tomato" -> {
                // The oval fills the lower 80% of the height and leaves the top strip for the
                // leaf.
                drawOval(
                    color = Color(0xFFFF3021),
                    topLeft = Offset(0f, size.height * 0.2f),
                    size = Size(size.width, size.height * 0.8f),
                )
                // The leaf reaches down to 40% of the height, so it is drawn after the oval to sit
                // on top of it.
                val leaf = Path().apply {
                    moveTo(size.width * 0.50f, 0f)
                    lineTo(size.width * 0.30f, size.height * 0.40f)
                    lineTo(size.width * 0.80f, size.height * 0.16f)
                    lineTo(size.width * 0.20f, size.height * 0.16f)
                    close()
                }
                drawPath(leaf, color = Color(0xFF11994C))
            }
            else -> {
                // Any provider string that matches neither case, the empty string included, gets
                // this cup, which narrows from 12–88% of the width at the rim to 28–72% at the
                // base.
                val cup = Path().apply {
                    moveTo(size.width * 0.12f, size.height * 0.24f)
                    lineTo(size.width * 0.88f, size.height * 0.24f)
                    lineTo(size.width * 0.72f, size.height)
                    lineTo(size.width * 0.28f, size.height)
                    close()
                }
                drawPath(cup, color = Color(0xFFED2647))
                // The centres at 0.25, 0.50 and 0.75 of the width lie on the rim's height, so the
                // lower halves of the circles cover the cup's top edge.
                repeat(3) { index ->
                    drawCircle(
                        color = Color(0xFFFFE071),
                        radius = size.width * 0.22f,
                        center = Offset(size.width * (0.25f + index * 0.25f), size.height * 0.25f),
                    )
                }
                // This stroke is drawn last, so it lies over both the cup and the circles.
                drawLine(
                    color = Color.White,
                    start = Offset(size.width * 0.45f, size.height * 0.40f),
                    end = Offset(size.width * 0.48f, size.height * 0.90f),
                    strokeWidth = size.width * 0.10f,
                )
            }
        }
    }
}
