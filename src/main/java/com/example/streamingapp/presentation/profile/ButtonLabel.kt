/*
 * Shows the message's ctaLabel as the button's text inside its content row, using default text
 * styling.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.BroadcastMessage

@Composable
internal fun RowScope.ButtonLabel(
    message: BroadcastMessage,
) {
    Text(message.ctaLabel.orEmpty())
}
