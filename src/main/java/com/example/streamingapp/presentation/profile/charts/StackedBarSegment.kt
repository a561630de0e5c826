/*
 * One coloured segment of StackedHorizontalBar: its value sets its share of the bar, and its id
 * doubles as the legend label. Counts may be given as whole numbers.
 */
package com.example.streamingapp.presentation.profile.charts

import androidx.compose.ui.graphics.Color

data class StackedBarSegment(
    val id: String,
    val value: Float,
    val color: Color,
) {
    constructor(label: String, value: Int, color: Color) : this(label, value.toFloat(), color)

    val label: String get() = id
}
