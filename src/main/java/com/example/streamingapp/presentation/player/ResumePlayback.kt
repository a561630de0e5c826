/*
 * Returns 0 once completed; otherwise a saved -500 becomes 0.
 */
package com.example.streamingapp.presentation.player

import kotlin.ranges.coerceAtLeast

fun resumePositionMs(savedPositionMs: Long, completed: Boolean): Long =
    if (completed) 0L else savedPositionMs.coerceAtLeast(0L)
