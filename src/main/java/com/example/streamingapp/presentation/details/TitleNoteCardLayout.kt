/*
 * Stacks child cards vertically at full width, except that two consecutive children share a row
 * when the width allows it and both report the same minimum intrinsic height of at most 122dp. The
 * measure policy first walks the children in order, grouping each one into a row of one or two and
 * measuring it at a fixed width. It then places the rows top to bottom, each as tall as its
 * tallest child.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

@Composable
fun TitleNoteCardLayout(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Layout(
        content = content,
        modifier = modifier.fillMaxWidth(),
        measurePolicy = { measurables, constraints ->
            val maxWidth = constraints.maxWidth
            val spacing = 8.dp.roundToPx()
            val pairWidth = (maxWidth - spacing)
            val firstWidth = pairWidth / 2
            val secondWidth = pairWidth - firstWidth
            val minCardWidth = 128.dp.roundToPx()
            // Only pair cards if each half is at least the minimum card width.
            val canShowRow = firstWidth >= minCardWidth
            val minSurfaceHeight = 122.dp.roundToPx()

            val rows: MutableList<List<Placeable>> = mutableListOf()
            var i = 0
            while (i < measurables.size) {
                val current = measurables[i]
                val next = measurables.getOrNull(i + 1)
                // A child that fails to pair is laid out alone at full width, and the following
                // child then starts a fresh pairing attempt.
                if (canShowRow && next != null) {
                    val h1 = current.minIntrinsicHeight(firstWidth)
                    if (h1 <= minSurfaceHeight && h1 == next.minIntrinsicHeight(secondWidth)) {
                        rows += listOf(
                            current.measure(Constraints.fixedWidth(firstWidth)),
                            next.measure(Constraints.fixedWidth(secondWidth))
                        )
                        i += 2
                        continue
                    }
                }
                rows += listOf(current.measure(Constraints.fixedWidth(maxWidth)))
                i += 1
            }

            val contentHeight = rows.sumOf { row -> row.maxOf { it.height } }

            layout(maxWidth, contentHeight) {
                var yOffset = 0
                rows.forEach { rowPlaceables ->
                    rowPlaceables.first().placeRelative(0, yOffset)
                    // The second card starts after the left width plus the gap, and placeRelative
                    // mirrors these positions in right-to-left layouts.
                    rowPlaceables.getOrNull(1)?.placeRelative(firstWidth + spacing, yOffset)
                    val rowHeight = rowPlaceables.maxOf { it.height }
                    yOffset += rowHeight
                }
            }
        }
    )
}
