/*
 * Picks compact chat dimensions below 600 dp screen width, larger ones otherwise.
 */
package com.example.streamingapp.presentation.chat

internal fun chatVisualMetrics(screenWidthDp: Int): ChatVisualMetrics =
    if (screenWidthDp < 600) {
        ChatVisualMetrics(52, 38, 44, 10)
    } else {
        ChatVisualMetrics(60, 44, 48, 18)
    }
