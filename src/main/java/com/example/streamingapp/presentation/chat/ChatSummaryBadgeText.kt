/*
 * Shows the badge string as plain Text, and the RowScope argument goes unused.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ChatSummaryBadgeText(private val badgeText: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(badgeText)
    }
}
