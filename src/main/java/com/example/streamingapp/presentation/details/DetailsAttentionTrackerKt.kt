/*
 * A section is visible when its overlap covers half the smaller of item and viewport. For example,
 * an overlap of 300 qualifies for an 800 item in a 600 viewport.
 */
@file:JvmName("DetailsAttentionTrackerKt")

package com.example.streamingapp.presentation.details

fun isDetailSectionVisible(overlap: Int, itemSize: Int, viewportSize: Int): Boolean =
    overlap > 0 && itemSize > 0 && viewportSize > 0 && overlap.toLong() * 2L >= minOf(itemSize, viewportSize)
