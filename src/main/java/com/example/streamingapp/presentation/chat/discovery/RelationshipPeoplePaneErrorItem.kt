/*
 * Shows an error message as a text button in a lazy grid cell, and tapping it calls onRetry. The
 * grid item scope is accepted but not used.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private class RelationshipPeoplePaneErrorItem(
    private val onRetry: () -> Unit,
    private val error: String,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope) {
                TextButton(onClick = onRetry) { Text(error) }
    }
}
