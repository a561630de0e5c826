/*
 * Wraps one message string as a lazy-list item that, when invoked inside a LazyItemScope, shows it
 * as Text in the theme's error color.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ErrorTextItem(
    private val message: String,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
            )
    }
}
