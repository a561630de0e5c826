/*
 * Renders one lazy-list row that shows the given message as plain text in the theme's error color,
 * with no retry or dismiss action.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ErrorItem(
    private val message: String
) {
    @Composable
    fun LazyItemScope.Content() {
        Text(message, color = MaterialTheme.colorScheme.error)
    }
}
