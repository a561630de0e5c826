/*
 * Dp sizes for the chat header, segments, avatars and horizontal padding.
 */
package com.example.streamingapp.presentation.chat

internal data class ChatVisualMetrics(
    val headerHeightDp: Int,
    val segmentHeightDp: Int,
    val avatarSizeDp: Int,
    val horizontalPaddingDp: Int
)
