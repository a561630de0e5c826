/*
 * Shows a button label as plain text, and the RowScope receiver limits its use to row content such
 * as button bodies.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SentChatRequestButtonText(text: String) = Text(
    text = text,
)
