/*
 * Groups the five colours one chat bubble uses, so callers pass a single value.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.ui.graphics.Color

data class ChatBubblePalette(
    val background: Color,
    val text: Color,
    val secondary: Color,
    val accent: Color,
    val replyBackground: Color,
)
