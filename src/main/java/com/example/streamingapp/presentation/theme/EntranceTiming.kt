/*
 * An immutable pair holding an entrance duration and a delay, both in milliseconds.
 */
package com.example.streamingapp.presentation.theme

data class EntranceTiming(
    val durationMs: Int,
    val delayMs: Int
)
